/*
 * Shows one favourite message: a date/time widget, the user's picture, the user's name and the
 * message text, inflated from its own layout. Initial content may come from XML attributes, which
 * setValues applies with null checks. setFavourite later fills the children from a Favourite
 * model. The user picture is loaded from a URL through ImageUtils and ImageManager, using the
 * Context stored at construction.
 */
package com.melnedor.client.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnedor.client.R;
import com.melnedor.client.managers.ImageManager;
import com.melnedor.client.model.Favourite;
import com.melnedor.client.utils.ImageUtils;

public class FavouriteView extends LinearLayout {

    private DateTimeView dateTime;

    private ImageView imgUser;
    int image;

    private TextView txtName;
    String name;

    private TextView txtMessage;
    String message;

    String date;
    String time;

    /**
     * Stored by each constructor because setUserImage(String) needs a Context to load the picture.
     */
    Context context;

    public FavouriteView(Context context) {
        super(context);
        this.context=context;
        initViews(context, null);
    }

    public FavouriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initViews(context, attrs);
    }

    public FavouriteView(Context context, AttributeSet attrs, int style){
        super(context, attrs, style);
        this.context=context;
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.message_favourites_view, this);

        //Asociamos los recursos de la vista original
        dateTime = (DateTimeView) this.findViewById(R.id.date_time);
        imgUser = (ImageView) this.findViewById(R.id.image_user);
        txtName = (TextView) this.findViewById(R.id.name);
        txtMessage = (TextView) this.findViewById(R.id.menssage);

        // Code-created views skip this and show the layout's contents until setFavourite or the
        // setters run.
        if(attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.FavouriteView,
                    0, 0);

            try {
                date = a.getString(R.styleable.FavouriteView_favouriteDate);
                time = a.getString(R.styleable.FavouriteView_favouriteTime);
                // A missing image attribute yields the placeholder drawable id.
                image = a.getResourceId(R.styleable.FavouriteView_favouriteImage, R.drawable.placeholders_imagenes_bordegris);
                name = a.getString(R.styleable.FavouriteView_favouriteName);
                message = a.getString(R.styleable.FavouriteView_favouriteMessage);
            } finally {
                a.recycle();
            }
            setValues();
        }

    }

    /**
     * Each text is applied only when its attribute was given, so missing ones keep the layout's
     * defaults.
     */
    private void setValues(){
        if (date != null) {
            dateTime.setDate(date);
        }
        if (time != null) {
            dateTime.setTime(time);
        }
        if(image!=-1)
            imgUser.setImageResource(image);
        if (message != null){
            txtMessage.setText(message);
        }
        if (name != null) {
            txtName.setText(name);
        }
    }

    /**
     * Unlike setValues, the public setters pass values straight through, so a null date, time,
     * name or message reaches the child widgets as it is.
     */
    public void setDate(String date){
        dateTime.setDate(date);
    }

    public void setTime(String time){
        dateTime.setTime(time);
    }

    public void setName(String name){
        txtName.setText(name);
    }

    public void setMessage(String message){
        txtMessage.setText(message);
    }

    /**
     * Skips silently if the layout supplied no image_user view.
     */
    public void setUserImage(int imageResource){
        if(imgUser!=null)
            imgUser.setImageResource(imageResource);
    }

    /**
     * A null url is ignored and the current picture stays. Otherwise the image is loaded as a
     * round picture with a light grey colour resource and the placeholder drawable.
     */
    public void setUserImage(String url) {
        if (imgUser != null && url != null) {
            ImageManager.loadRoundImage(context, ImageUtils.getImageDataToDownload(url), imgUser, R.color.gray_light, R.drawable.placeholders_imagenes_bordegris);
        }
    }

    /**
     * Every shown field comes from the model. A null favourite throws NullPointerException at the
     * first getter, and a null image URL keeps the previous picture.
     */
    public void setFavourite(Favourite favourite) {
        setDate(favourite.getDate());
        setTime(favourite.getTime());
        setName(favourite.getNameUser());
        setUserImage(favourite.getImageUser());
        setMessage(favourite.getBody());
    }
}
