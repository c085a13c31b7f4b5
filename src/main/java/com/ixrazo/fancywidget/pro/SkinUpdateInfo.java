/*
 * Replacement values for a listed skin; null fields keep the current values.
 */
package com.ixrazo.fancywidget.pro;

final class SkinUpdateInfo
{
    String title;
    String author;
    String url;
}
