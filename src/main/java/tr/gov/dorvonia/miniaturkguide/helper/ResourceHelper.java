/*
 * Gives static access to string resources through a Context that the constructor stores; getString
 * throws until an instance has been created.
 */
package tr.gov.dorvonia.miniaturkguide.helper;

import android.content.Context;

public class ResourceHelper {
    private static Context ctx = null;


    public ResourceHelper(Context ctx) {
        ResourceHelper.ctx = ctx;
    }

    public static String getString(int id) {
        return ctx.getString(id);
    }
}
