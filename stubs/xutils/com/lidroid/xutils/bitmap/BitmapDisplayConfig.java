// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry here serves: display settings (the app sets none).
package com.lidroid.xutils.bitmap;

/**
 * Empty here, unlike the xUtils class, which holds display settings.
 */
public class BitmapDisplayConfig {
}
