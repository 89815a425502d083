package co.valmera.app.ui.home.search

/** A home tab that filters itself by the toolbar search; tag is the title of the tab shown. */
interface SearchQueryListener {
    fun onSearchQuery(tag: String, query: String)
}
