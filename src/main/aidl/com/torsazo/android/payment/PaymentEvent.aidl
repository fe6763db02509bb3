package com.torsazo.android.payment;

parcelable PaymentEvent;
