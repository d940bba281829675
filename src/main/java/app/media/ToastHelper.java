/*
 * Shows short toasts through one shared helper that holds its context only weakly and reuses a
 * single Toast, so a new message replaces the current text instead of queuing another toast.
 */
package app.media;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastHelper{

    private static WeakReference<Context> contextRef;
    private static ToastHelper instance;

    private Toast toast;

    private ToastHelper(Context context){
        contextRef = new WeakReference<Context>(context);
    }

    public static ToastHelper getInstance(Context context){
        // A new helper, with a fresh Toast, is built only when none exists or its context was
        // collected; otherwise the passed context is ignored.
        if(instance == null || contextRef.get()==null){
            instance =new ToastHelper(context);
        }

        return instance;
    }

    public void showMessage(int id){
        String message = contextRef.get().getResources().getString(id);
        showText(message);
    }

    public void showText(String message) {

        if(toast==null){
            toast = Toast.makeText(contextRef.get(), message, Toast.LENGTH_SHORT);
        }else{
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        toast.show();
    }
}
