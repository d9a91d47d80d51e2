package net.melvivio.d3o.library;

import android.app.Activity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public interface ViewBinder {

    public void setText(String text, TextView view);

    public void bindViews(Activity activity, TextView copyrightView, ImageView logoView, Button finishButton);
}
