/*
 * Loads images through the Ion library, either into an ImageView or into a listener callback. The
 * source is a local file or a media URL built from an ImageDataToDownload's id, width, height and
 * quality. The round variants pass every bitmap through RoundedImageTransform before it reaches
 * the view.
 */
package com.melnedor.client.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.bitmap.Transform;
import com.koushikdutta.ion.builder.Builders;
import com.melnedor.client.R;
import com.melnedor.client.model.ImageDataToDownload;
import com.melnedor.client.utils.ImageUtils;
import com.melnedor.liblib.utils.LogD;

import java.io.File;

public class ImageManager {

    /**
     * The border width comes from the circle_border_image_size dimension, truncated to whole
     * pixels by the int cast. borderColor is a color resource id rather than a color value,
     * because the transform resolves it. One rounded avatar drawable is shown both while loading
     * and on error.
     */
    public static void loadRoundImage(final Context context, File file, ImageView imageView, int borderColor){
        Transform roundedImageTransform = new RoundedImageTransform(context,(int)context.getResources().getDimension(R.dimen.circle_border_image_size), borderColor);
        Ion.with(context).load(file).withBitmap().transform(roundedImageTransform).placeholder(R.drawable.client_rofile_place_avatar_placeholder_rounded).error(R.drawable.client_rofile_place_avatar_placeholder_rounded).intoImageView(imageView);
    }

    /**
     * Rounds the image like the File overload, but loads from the URL built by getImageUrl, and
     * the caller chooses the drawable for loading and failure.
     */
    public static void loadRoundImage(final Context context, ImageDataToDownload idtd, ImageView imageView, int borderColor,int imageDefault) {
        Transform roundedImageTransform = new RoundedImageTransform(context,(int)context.getResources().getDimension(R.dimen.circle_border_image_size), borderColor);
        String imageUrl = getImageUrl(idtd.getImageId(),idtd.getWidth(),idtd.getHeight(),idtd.getQuality());
        LogD.i("jdoe","URL: "+imageUrl);
        Ion.with(context).load(imageUrl).withBitmap().transform(roundedImageTransform).placeholder(imageDefault).error(imageDefault).intoImageView(imageView);
    }

    public static void loadImage(Context context, File image, ImageView imageView,int imageDefault) {
        Ion.with(context).load(image).withBitmap().placeholder(imageDefault).error(imageDefault).intoImageView(imageView);
    }

    public static void loadImage(final Context context, final ImageView imageView, ImageDataToDownload idtd) {
        String imageUrl = getImageUrl(idtd.getImageId(),idtd.getWidth(),idtd.getHeight(),idtd.getQuality());
        LogD.d("X-NET","Image to load["+imageUrl+"]");
        Builders.Any.BF load = Ion.with(context).load(imageUrl).setLogging("X-NET", Log.VERBOSE).withBitmap();
        // -1 means no drawable, so placeholder and error are each set only when a real resource id
        // is supplied, and either can be left unset on its own.
        if(idtd.getImageDefault()!=-1){
            load.placeholder(idtd.getImageDefault());
        }
        if(idtd.getImageError()!=-1){
            load.error(idtd.getImageError());
        }
        load.intoImageView(imageView);
    }

    /**
     * Appends id, width, height and quality as path segments in that order after the fixed media
     * endpoint. For example, id abc, width 200, height 100 and quality 80 end the URL in
     * abc/200/100/80.
     */
    private static String getImageUrl(String imageId,String width,String height, int imageQuality) {
        return "https://api.media-host.example/v1/media/image/"+imageId+"/"+width+"/"+height+"/"+imageQuality;
    }

    public static void loadImage(final Context context, final ImageDataToDownload idtd, final LoadImageBalloon listener) {
        String imageUrl = getImageUrl(idtd.getImageId(),idtd.getWidth(),idtd.getHeight(),idtd.getQuality());
        LogD.d("X-NET","Image to load["+imageUrl+"]");
        Ion.with(context)
                .load(imageUrl)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        // The listener runs only when a bitmap arrives, and always with a null
                        // view. On failure the exception is dropped and the listener is not
                        // called.
                        if (result!=null) {
                            listener.setCompletedImageBalloonListener(result,null);
                        }
                    }
                });
    }

    /**
     * Needs an instance, unlike the static loaders. The size and quality come from
     * ImageUtils.getImageDataToDownloadPoi, and the caller's url is echoed back as the
     * identification so results can be matched to requests.
     */
    public void loadImagePoint(final LoadImage listener, final Context context, final String url) {
        final ImageDataToDownload idtd = ImageUtils.getImageDataToDownloadPoi(url);

        String imageUrl = getImageUrl(idtd.getImageId(),idtd.getWidth(),idtd.getHeight(),idtd.getQuality());
        LogD.d("X-NET","Image to load["+imageUrl+"]");
        Ion.with(context)
                .load(imageUrl)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        // Runs on failure too, with a null bitmap.
                        listener.setCompletedImageListener(result,url);
                    }
                });
    }

    public void loadImageBalloon(final LoadImageBalloon listener, final Context context, final String url, final ImageView balloonIcon) {
        final ImageDataToDownload idtd = ImageUtils.getImageDataToDownloadBalloon(url);
        String imageUrl = getImageUrl(idtd.getImageId(),idtd.getWidth(),idtd.getHeight(),idtd.getQuality());
        LogD.d("X-NET","Image to load["+imageUrl+"]");
        Ion.with(context)
                .load(imageUrl)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        // Runs on success and failure alike, with result null on failure.
                        // balloonIcon is handed back so the listener knows which view to update.
                        listener.setCompletedImageBalloonListener(result,balloonIcon);
                    }
                });
    }

    /**
     * Crops the bitmap to a circle, then adds a colored frame around that result. frameSize is the
     * frame width in pixels passed to the constructor.
     */
    private static class RoundedImageTransform implements Transform {

        private int frameSize = 25;
        private Context context;
        private int colorBorder;

        private RoundedImageTransform(Context context, int frameSize, int colorBorder) {
            this.context = context;
            this.frameSize = frameSize;
            // The color is resolved once here, so transform gets a ready color int. getColor
            // throws Resources.NotFoundException for an id that is not a resource.
            this.colorBorder = context.getResources().getColor(colorBorder);
        }

        @Override
        public Bitmap transform(Bitmap b) {
            // Cropping runs first, so the frame is drawn around the circle rather than around the
            // square source.
            Bitmap circleBitmap =   ImageUtils.cropToCircle(b);
            return ImageUtils.addColoredFrame(circleBitmap, frameSize, colorBorder);
        }

        @Override
        public String key() {
            return null;
        }
    }

    public interface LoadImage {
        void setCompletedImageListener(Bitmap result,String identification);
    }

    public interface LoadImageBalloon {
        void setCompletedImageBalloonListener(Bitmap result,ImageView balloonIcon);
    }
}
