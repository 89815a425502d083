package co.valmera.app.data.model.resources

/** A rename the server accepted: the new name, the list row it belongs to and the server's message. */
class ResourceRenameModel(
    val updatedName: String?,
    val renamedItemPosition: Int,
    val responseMessage: String?
)
