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
    // course store listing
    val llSubCategories = R.id.llSubCategories
    val rvCategories = R.id.rvCategories
    val rlFilters = R.id.rlFilters
    val tv_course_count = R.id.tv_course_count
    val rvCourses = R.id.rvCourses
    val ll_no_content = R.id.ll_no_content
    val swipeRefreshLayoutCourses = R.id.swipeRefreshLayoutCourses
    val iv_filter = R.id.iv_filter
    val dot_view = R.id.dot_view
    // YouTube resource player
    val whatsAppShareBar = R.id.whatsAppShareBar
    val youTubePlayerView = R.id.youTubePlayerView
    val ivCloseButton = R.id.ivCloseButton
    val llShareWhatsAppVideo = R.id.llShareWhatsAppVideo
    val cvContent = R.id.cvContent
    val tvOrgName = R.id.tvOrgName
    val tvFooterSubtitle = R.id.tvFooterSubtitle
    val bgImage = R.id.bgImage
    val frontImage = R.id.frontImage
    val ivLogo = R.id.ivLogo
    val tvTitle1 = R.id.tvTitle1
    val tvTitle2 = R.id.tvTitle2
    // grow video: the share option, whose click is set through the binding's shareNow
    val share = R.id.share_now
}
