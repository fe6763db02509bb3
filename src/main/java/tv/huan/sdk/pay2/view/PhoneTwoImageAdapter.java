/*
 * Supplies the five face-value cells for the grid in PhoneRechargeTwoActivity. For each position
 * it shows either an enabled or a greyed card image, depending on whether that value covers the
 * amount given at construction. Cells are AppPhoneListItemLayoutDef views whose ImageView is
 * cached in a ViewID tag. Images load through the Universal Image Loader singleton, using the
 * drawable resource id as a string.
 */
package tv.huan.sdk.pay2.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import tv.huan.sdk.pay2.R;

public class PhoneTwoImageAdapter extends BaseAdapter {
    private Context mContext ;
    /**
     * Fixed at construction, so showing a different amount needs a new adapter.
     */
    private float amountFloat;

    public PhoneTwoImageAdapter(Context context,float amountFloatP){
        mContext = context;
        this.amountFloat=amountFloatP;
    }

    @Override
    public int getCount() {
        // The fixed count matches the five positions handled in getView and in the activity's
        // click handler.
        return 5;
    }

    @Override
    public Object getItem(int i) {
        // The activity's listeners use only the position, so no item object or id is provided.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewID viewID = null;
        View v = view;
        // The tag is set only when a cell is created, so a recycled cell reuses its cached
        // ImageView without another findViewById.
        if (v == null) {
            v = new AppPhoneListItemLayoutDef(mContext);
            viewID = new ViewID();
            viewID.image3  = (ImageView)v.findViewById(R.id.image3);
            v.setTag(viewID);
        } else {
            viewID = (ViewID) v.getTag();
        }
        // The comparison is strict, so a card equal to the amount stays enabled. With 20 due,
        // position 0 is greyed and positions 1 to 4 are enabled; with 25 due, positions 0 and 1
        // are greyed.
        if (i == 0) {
            if(amountFloat>10){
                ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.phone_card_unable_10), viewID.image3, true);
            }else {
                ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.phone_card_10), viewID.image3, true);
            }
        }
        else if(i==1){
            if (amountFloat>20){
                ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.phone_card_unable_20), viewID.image3, true);
            }else {
                ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.phone_card_20), viewID.image3, true);
            }

        }else if(i==2){
            if (amountFloat>30){
                ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.phone_card_unable_30), viewID.image3, true);
            }else {
                ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.phone_card_30), viewID.image3, true);
            }

        }else if(i==3){
            if (amountFloat>50){
                ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.phone_card_unable_50), viewID.image3, true);
            }else {
                ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.phone_card_50), viewID.image3, true);
            }

        }else if(i==4){
            if (amountFloat>100){
                ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.phone_card_unable_100), viewID.image3, true);
            }else {
                ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.phone_card_100), viewID.image3, true);
            }

        }
        return v;
    }
    /**
     * Holder kept as the cell's tag, caching the looked-up ImageView.
     */
    static class ViewID {
        ImageView image3;

    }
}
