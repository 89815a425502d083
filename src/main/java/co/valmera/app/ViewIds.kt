package co.valmera.app

import co.valmera.vs.R

/**
 * Ids of views that screens look up in layouts they inflate by hand.
 */
object ViewIds {
    val rb_name = R.id.rb_name
    val ll_vertical_container = R.id.ll_vertical_container
    val rg_url_group = R.id.rg_url_group
    val tv_name = R.id.tv_name
    /** The login landing's divider beside the country code. */
    val divider = R.id.view_divider
    // notification panel
    val ll_help_videos = R.id.ll_help_videos
    val tab_layout_notification = R.id.tab_layout_notification
    val fab_notification = R.id.fab_notification
    val toolbar = R.id.toolbar
    val view_pager_notifications = R.id.view_pager_notifications
    // EzCred EMI schemes
    val iv_close_hint = R.id.iv_close_hint
    val ll_hint = R.id.ll_hint
    val rvSchemes = R.id.rvSchemes
}
