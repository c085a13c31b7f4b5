/*
 * States a skin can show in the browser, as worked out by SkinInfo.resolveStatus.
 */
package com.ixrazo.fancywidget.pro;

enum SkinStatus {
    NEW, UPDATE, INSTALLED, NORMAL
}
