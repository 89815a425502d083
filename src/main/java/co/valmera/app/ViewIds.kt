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
}
