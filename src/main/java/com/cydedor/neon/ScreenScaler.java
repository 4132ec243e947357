package com.cydedor.neon;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * Classe auxiliar para escalar (y mover) elementos en la pantalla.
 *
 * <p>Establece las dimensiones y posiciones de las vistas en tiempo de ejecucion,
 * escalandolas segun el eje horizontal o el vertical respecto al tamano de diseno.</p>
 *
 */
public class ScreenScaler {
    /**
     * El ancho con el cual se realizo el diseno
     */
    public static int designWidth = 640;
    /**
     * La altura con la cual se realizo el diseno
     */
    public static int designHeight = 960;

    /**
     * Escala un valor int de X localmente basado en nuestros anchos
     * de diseno.
     */
    public static int scaleWidth(Context context, int x) {
        // Uses the default display's full pixel width, e.g. 480 px against 640 gives ratio 0.75,
        // so x=100 becomes 75.
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        float ratio = (float)d.getWidth() / (float)designWidth;
        // The cast truncates toward zero, so small values can shrink to 0.
        return (int)(x * ratio);
    }

    /**
     * Establece el tamano de una vista (o control) basado en su identificador y
     * en los tamanos, en px de diseno, que deseamos que posea dicho control.
     */
    public static void setViewSizeById(Activity activity, int resourceId, int width, int height) {
        // The id must exist in the activity's current layout.
        setViewSize(activity, activity.findViewById(resourceId), width, height);
    }

    /**
     * Establece el tamano de una vista, especificado en pixeles del diseno.
     * Un valor de -1 deja esa dimension sin cambiar.
     */
    public static void setViewSize(Activity activity, View view, int width, int height) {
        // The view must already have layout params, e.g. from being inflated into a parent.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // MATCH_PARENT is also -1, so it cannot be requested here; the current size is kept
        // instead.
        if ( width != -1 ) {
            layoutParams.width = scaleWidth(activity, width);
        }
        if ( height != -1 ) {
            layoutParams.height = scaleHeight(activity, height);
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Escala un valor int de Y basado en nuestras alturas de diseno
     * del programa
     */
    public static int scaleHeight(Context context, int y) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        // e.g. a display 1920 px high gives ratio 2.0, so y=50 becomes 100.
        float ratio = (float)d.getHeight() / (float)designHeight;
        return (int)(y * ratio);
    }

    /**
     * Posiciona una vista dentro de un RelativeLayout usando margenes escalados.
     */
    public static void setViewPosition(Activity context, View view, int x, int y) {
        // Only views whose parent is a RelativeLayout work; other params fail this cast.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
        lp.leftMargin = scaleWidth(context, x);
        lp.topMargin = scaleHeight(context, y);
        view.setLayoutParams(lp);
    }
}
