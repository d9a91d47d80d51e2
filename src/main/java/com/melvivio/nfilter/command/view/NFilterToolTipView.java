package com.melvivio.nfilter.command.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/** The bubble over a pressed key: its background and key image, and a second (decoy) bubble when one is set. */
public class NFilterToolTipView extends View {

    private int resourceID, bgResourceID, resourceType, x, y, bitmapWidth, bitmapHeight;
    private int fakeResourceID, fakeBgResourceID, fakeResourceType, fakeX, fakeY, fakeBitmapWidth, fakeBitmapHeight;

    public NFilterToolTipView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBubble(canvas, bgResourceID, resourceID, x, y, bitmapWidth, bitmapHeight);
        drawBubble(canvas, fakeBgResourceID, fakeResourceID, fakeX, fakeY, fakeBitmapWidth, fakeBitmapHeight);
    }

    private void drawBubble(Canvas canvas, int bgId, int imageId, int left, int top, int width, int height) {
        Rect rect = new Rect(left, top, left + width, top + height);
        for (int id : new int[]{bgId, imageId}) {
            if (id == 0) continue;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
            if (bitmap != null) canvas.drawBitmap(bitmap, null, rect, null);
        }
    }

    public void setResourceID(int id) { resourceID = id; }
    public void setBgResourceID(int id) { bgResourceID = id; }
    public void setResourceType(int type) { resourceType = type; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public void setBitmapWidth(int w) { bitmapWidth = w; }
    public void setBitmapHeight(int h) { bitmapHeight = h; }
    public void setFakeResourceID(int id) { fakeResourceID = id; }
    public void setFakeBgResourceID(int id) { fakeBgResourceID = id; }
    public void setFakeResourceType(int type) { fakeResourceType = type; }
    public void setFakeX(int x) { fakeX = x; }
    public void setFakeY(int y) { fakeY = y; }
    public void setFakeBitmapWidth(int w) { fakeBitmapWidth = w; }
    public void setFakeBitmapHeight(int h) { fakeBitmapHeight = h; }
}
