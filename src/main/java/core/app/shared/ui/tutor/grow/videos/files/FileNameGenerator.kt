package core.app.shared.ui.tutor.grow.videos.files

/** Names the copies of a downloaded video: "title (n)" for the n-th, the plain title for 0. */
object FileNameGenerator {

    @JvmStatic
    fun generateFileName(title: String, version: Int): String = if (version <= 0) title else "$title ($version)"

    @JvmStatic
    fun generate(title: String, count: Int): String = generateFileName(title, count)
}
