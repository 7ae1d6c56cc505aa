/*
 * Empty AppGlideModule subclass that adds no registry or option changes.
 */
package com.galverex.unicorn.global;

import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {
}
