/*
 * One banner's text. As a data class, two banners with equal text are equal.
 */
package com.yy.mobile.ui.bannerv2

data class BannerInfo(val text: String)
