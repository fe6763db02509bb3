/*
 * Shows one page of payment-channel codes as images and forwards clicks to a Handler. The
 * constructor cuts up to APP_PAGE_SIZE codes starting at page * APP_PAGE_SIZE out of the full
 * array and keeps them as mList and codes. getView and str_select work with page-relative
 * positions, and onItemClick turns a position back into an index in the full array before posting
 * message 1000. Compared with HuanImageAdapter, str_select also handles "00" and checks codes for
 * null and length.
 */
package tv.huan.sdk.pay2.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.huan.sdk.pay2.R;

public class ImageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context mContext;
    private String[] codes;
    private List<String> list;
    private List<String> mList;
    private Handler handler = null;
    public static final int APP_PAGE_SIZE = 6;
    private int page;
    
    public ImageAdapter(Context mContext, String[] codes,int page ,Handler handler) {
        this.mContext = mContext;
        this.codes = codes;
        this.page = page;
        this.handler=handler;
        this.list = Arrays.asList(codes); 
        
        mList =new ArrayList<String>();
        // For example, with 8 codes, page 1 takes indices 6 and 7, and page 2 takes none, leaving
        // getCount at 0.
        int mCount =page* APP_PAGE_SIZE+APP_PAGE_SIZE;
        for (int i = page* APP_PAGE_SIZE; i < list.size() && i<mCount ; i++) {
        	mList.add(list.get(i));
        }
        // codes is replaced by this page's slice, so str_select's position matches mList's index.
        this.codes =mList.toArray(new String[mList.size()]);
       
    }
    
    
    public int getPage() {
		return page;
	}


	/**
	 * Affects only the offset used by onItemClick. mList and codes stay as built for the
	 * constructor's page.
	 */
	public void setPage(int page) {
		this.page = page;
	}


	@Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All items share id 0, so callers rely on position.
        return 0;
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewID vi = null;
        // The holder is created once per new view and read back from the tag when the view is
        // recycled.
        if (v == null) {
            v = new AppListItemLayoutDef(mContext);
            vi = new ViewID();
            vi.image3 = (ImageView) v.findViewById(R.id.image3);
            
            v.setTag(vi);
        } else {
            vi = (ViewID) v.getTag();
        }
      if (mList.size()-1 >=position) {
          str_select(position,vi.image3);
            
      }
    
        return v;
    }
    
    private void str_select(int position, ImageView image3) {
    	// Skips positions beyond the slice. Codes with no branch, such as "04", leave whatever
    	// image the view already had.
    	if(codes!=null&& codes.length-1 >=position){
    		if(codes[position].equals("00")){
                
                ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.image1), image3,true);
                
            }else if(codes[position].equals("05")){
                
                ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.image4), image3,true);
                
            }else if(codes[position].equals("06")){
                
                ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.image3), image3,true);
            }else if(codes[position].equals("07")){
                ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.image5), image3,true);
                
            }else if(codes[position].equals("08")){
                
                ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.image2), image3,true);
            }else if(codes[position].equals("09")){
                
                ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.image6), image3,true);
            }else if(codes[position].equals("10")){
				
				ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.drawable_channel_golive), image3,true);
			}
    		
    	}
    	
		
	}


	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // page 2 and position 3 give 15, the index in the full array. It travels as the "position"
        // int in the bundle with what 1000, and the handler passed to the constructor must be
        // non-null.
        int absolutePosition = getPage() * APP_PAGE_SIZE+ position; 
        Bundle bundle = new Bundle(); 
        bundle.putInt("position", absolutePosition); 
        Message message = new Message(); 
        message.what = 1000; 
        message.setData(bundle);
        handler.sendMessage(message); 
        
    }

    
    

   
    static class ViewID {
        ImageView image3;
    }
    
    
    

}
