/*
 * Lets the user build a list of picked images. The add button only asks the listener to start
 * picking, and the caller feeds each chosen Uri back through addImage, which decodes it, shows a
 * thumbnail and records both the bitmap and the Uri string. images and imagePaths grow together
 * and stay index-aligned because both are appended only after a successful decode. When state is
 * saved only the Uri strings are kept, wrapped with the superclass state in ListParcelable, and on
 * restore each Uri is decoded again.
 */
package com.obterix.zhongxue.controls;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.obterix.zhongxue.R;
import com.obterix.zhongxue.util.BitmapUtils;
import com.obterix.zhongxue.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择、预览界面
 */
public class PickImagesView extends ScrollView {
    private OnPickListener listener;

    private ImageView addButton;
    private ArrayList<Bitmap> images;
    private List<String> imagePaths;
    private ViewGroup imagesGroup;

    public PickImagesView(Context context) {
        this(context, null);
    }

    public PickImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View rootView = LayoutInflater.from(context).inflate(R.layout.view_pickimages, this);

        imagesGroup = (ViewGroup) rootView.findViewById(R.id.imagesGroup);
        addButton = (ImageView) rootView.findViewById(R.id.addImage);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPick();
                }
            }
        });
    }

    /**
     * 获取已选择的图片
     */
    public List<Bitmap> getImages() {
        // Returns null until the first addImage call, unlike getImageCount, which reports 0 in
        // that case.
        return this.images;
    }

    /**
     * 获得已选择的图片的张数
     */
    public int getImageCount() {
        return images != null ? images.size() : 0;
    }

    /**
     * 设置图片选择监听器
     */
    public void setOnPickListener(OnPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superData = super.onSaveInstanceState();
        // Makes sure the parcel always carries a list, even an empty one, so restore can iterate
        // over it.
        if (imagePaths == null)
            imagePaths = new ArrayList<String>();
        return new ListParcelable(superData, imagePaths);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState above. The superclass state is unwrapped
        // and restored only after the images have been added again.
        ListParcelable obj = (ListParcelable) state;
        for (String p : obj.paths) {
            this.addImage(Uri.parse(p));
        }

        super.onRestoreInstanceState(obj.superState);
    }

    /**
     * 添加图片
     */
    public void addImage(Uri uri) {
        if (images == null)
            images = new ArrayList<Bitmap>();
        if (imagePaths == null)
            imagePaths = new ArrayList<String>();

        ImageView image = new ImageView(this.getContext());
        image.setPadding(0, 0, DisplayUtils.dipToPx(this.getContext(), 16.0F), 0);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Decodes at half width and height, so a 1000x800 photo becomes 500x400. With RGB_565
            // at two bytes per pixel, that bitmap takes about 400 KB.
            opt.inSampleSize = 2;
            opt.inTempStorage = new byte[100 * 1024];
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            AssetFileDescriptor descriptor = this.getContext().getContentResolver().openAssetFileDescriptor(uri, "r");
            Bitmap bitmap = BitmapUtils.decodeDescriptor(descriptor.getFileDescriptor(), opt);
            // The bitmap is already decoded at this point, so the descriptor can be closed before
            // the result is checked.
            descriptor.close();
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
                this.images.add(bitmap);
                this.imagePaths.add(uri.toString());

                ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(200, 200);
                // Each thumbnail is a fixed 200x200 pixels and is inserted before the last
                // existing child of the group, which keeps that child at the end.
                imagesGroup.addView(image, imagesGroup.getChildCount() - 1, layout);
            }
        } catch (Exception ex) {
            // Any failure to open or decode skips the image without changing either list.
            ex.printStackTrace();
        }
    }

    public interface OnPickListener {
        void onPick();
    }

    public static class ListParcelable implements Parcelable {
        Parcelable superState;
        List<String> paths;

        ListParcelable(Parcelable s, List<String> paths) {
            this.superState = s;
            this.paths = paths;
        }

        private ListParcelable(Parcel in) {
            this.superState = in.readParcelable(null);
            this.paths = new ArrayList<String>();
            // The count is written ahead of the list, and the list is written only when it is
            // non-empty. Reading mirrors this, so a count of zero leaves paths as an empty list.
            int count = in.readInt();
            if (count > 0) {
                in.readStringList(paths);
            }
        }

        public static final Creator<ListParcelable> CREATOR = new Creator<ListParcelable>() {
            @Override
            public ListParcelable createFromParcel(Parcel p) {
                return new ListParcelable(p);
            }

            @Override
            public ListParcelable[] newArray(int size) {
                return new ListParcelable[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(superState, flags);
            // Must stay in step with the Parcel constructor, which reads the parcelable first,
            // then the count, then the list.
            int count = paths.size();
            out.writeInt(count);
            if (count > 0) {
                out.writeStringList(paths);
            }
        }
    }
}
