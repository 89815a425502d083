/*
 * Holds one permission request and its outcome. requestCode and permissions are fixed at creation,
 * and the five result fields are filled in later by whoever handles the response. The subclasses
 * add nothing of their own; they let a receiver tell the asking action apart by type, for example
 * with a when over the sealed class. The result fields start as not granted with empty lists, so
 * an instance read before its result is filled in reports nothing granted and shouldOpenSettings
 * false.
 */
package co.valmera.app.utils

import rebus.permissionutils.PermissionEnum

/**
 * The result of a permission request, typed by the request code it was made with.
 */
sealed class VideoEditFormBinding(val requestCode: Int, val permissions: MutableList<PermissionEnum>) {

    /**
     * Set by the result handler; isGranted and shouldOpenSettings read only this flag and
     * rationaleBlocked, never the three lists.
     */
    var allGranted: Boolean = false
    var granted: List<PermissionEnum> = emptyList()
    var denied: List<PermissionEnum> = emptyList()
    var deniedForever: List<PermissionEnum> = emptyList()
    /**
     * Example: allGranted false with rationaleBlocked true makes shouldOpenSettings true; once
     * allGranted is true, settings are never suggested whatever this flag holds.
     */
    var rationaleBlocked: Boolean = false

    /** App settings are the only way left when a permission can no longer be asked for. */
    fun shouldOpenSettings(): Boolean = !allGranted && rationaleBlocked

    /** Every permission asked for was granted. */
    val isGranted: Boolean get() = allGranted

    /**
     * Each subclass passes both arguments up unchanged; the permissions list is the caller's own
     * mutable list held by reference, so the caller's later changes show here.
     */
    class Default(requestCode: Int, permissions: MutableList<PermissionEnum>) : VideoEditFormBinding(requestCode, permissions)
    class Photo(requestCode: Int, permissions: MutableList<PermissionEnum>) : VideoEditFormBinding(requestCode, permissions)
    class Contacts(requestCode: Int, permissions: MutableList<PermissionEnum>) : VideoEditFormBinding(requestCode, permissions)
    class Mic(requestCode: Int, permissions: MutableList<PermissionEnum>) : VideoEditFormBinding(requestCode, permissions)
    class ContactsRead(requestCode: Int, permissions: MutableList<PermissionEnum>) : VideoEditFormBinding(requestCode, permissions)
    class Camera(requestCode: Int, permissions: MutableList<PermissionEnum>) : VideoEditFormBinding(requestCode, permissions)
    class Storage(requestCode: Int, permissions: MutableList<PermissionEnum>) : VideoEditFormBinding(requestCode, permissions)
    class DoubtRequest(requestCode: Int, permissions: MutableList<PermissionEnum>) : VideoEditFormBinding(requestCode, permissions)
    class DoubtTake(requestCode: Int, permissions: MutableList<PermissionEnum>) : VideoEditFormBinding(requestCode, permissions)
    class DoubtUpload(requestCode: Int, permissions: MutableList<PermissionEnum>) : VideoEditFormBinding(requestCode, permissions)
    class PlayOnlineVideo(requestCode: Int, permissions: MutableList<PermissionEnum>) : VideoEditFormBinding(requestCode, permissions)
    class PlayOfflineVideo(requestCode: Int, permissions: MutableList<PermissionEnum>) : VideoEditFormBinding(requestCode, permissions)
    class DownloadOfflineVideo(requestCode: Int, permissions: MutableList<PermissionEnum>) : VideoEditFormBinding(requestCode, permissions)
    class LiveChatEnabled(requestCode: Int, permissions: MutableList<PermissionEnum>) : VideoEditFormBinding(requestCode, permissions)
    class General(requestCode: Int, permissions: MutableList<PermissionEnum>) : VideoEditFormBinding(requestCode, permissions)

    // The chat screen's requests (1001-1003).
    class DocumentPermission(requestCode: Int, permissions: MutableList<PermissionEnum>) : VideoEditFormBinding(requestCode, permissions)
    class ImagePermission(requestCode: Int, permissions: MutableList<PermissionEnum>) : VideoEditFormBinding(requestCode, permissions)
    class AudioPermission(requestCode: Int, permissions: MutableList<PermissionEnum>) : VideoEditFormBinding(requestCode, permissions)

    // A student homework review's voice-note request.
    class Audio(requestCode: Int, permissions: MutableList<PermissionEnum>) : VideoEditFormBinding(requestCode, permissions)
}
