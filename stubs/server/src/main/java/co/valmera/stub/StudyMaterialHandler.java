// Stand-in for the app's backend: study material (the org's free material and each batch's), its folders, files, tags and a batch's link.
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * Everyone in an org reads its free material; a batch's material is read by the org's tutors, the
 * batch's students and their parents. Tutors of the org add, rename, move into folders and delete.
 * A folder list pages folders first, then files; a tag filter lists only the folders with one of
 * the tags (files carry no tags).
 */
final class StudyMaterialHandler {

    private static final int FREE = 0;
    private static final int BATCH = 1;

    private final Store store;

    StudyMaterialHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.add("GET", "v1/study-material/folders", this::folders);
        router.add("POST", "v1/study-material/folders", this::createFolder);
        router.add("PUT", "v1/study-material/folders/{folderId}", this::updateFolder);
        router.add("DELETE", "v1/study-material/folders/{folderId}", this::deleteFolder);
        router.add("POST", "v1/study-material/attachments", this::addFiles);
        router.add("PUT", "v1/study-material/attachments/{attachmentId}", this::renameFile);
        router.add("DELETE", "v1/study-material/attachments/{attachmentId}", this::deleteFile);
        router.add("GET", "v1/study-material/tags", this::tags);
        router.add("POST", "v1/study-material/tags", this::createTag);
        router.add("PUT", "v1/batches/{batchCode}/study-material/link", this::updateLink);
    }

    // region who is asking and where

    private Store.User caller(Request request) {
        return store.users.get(store.authenticate(request.bearer()).userId);
    }

    private Store.User tutor(Request request) {
        Store.User user = caller(request);
        if (user.type != Store.TUTOR) throw new ApiException(403, "Only tutors can change study material");
        return user;
    }

    /** The batch a batch-scoped call names, which the user may see; 0 for free material. */
    private int scopeBatch(Store.User user, int resourceType, Integer batchId) {
        if (resourceType == FREE) return 0;
        if (resourceType != BATCH) throw new ApiException(400, "Invalid resourceType");
        if (batchId == null) throw new ApiException(400, "batchId is required");
        Store.Batch batch = store.batchById(user.orgId, batchId);
        if (batch == null) throw new ApiException(404, "No batch " + batchId);
        if (user.type == Store.TUTOR || batch.members.containsKey(user.id)) return batch.id;
        if (user.type == Store.PARENT) {
            for (int child : user.childUserIds) if (batch.members.containsKey(child)) return batch.id;
        }
        throw new ApiException(403, "You are not in " + batch.name);
    }

    private Store.StudyFolder folderOf(Store.User user, int folderId) {
        Store.StudyFolder folder = store.studyFolders.get(folderId);
        if (folder == null || folder.orgId != user.orgId) throw new ApiException(404, "No folder " + folderId);
        return folder;
    }

    /** The parent a new item goes into: 0 (root) or a folder of the same material. */
    private int parentIn(Store.User user, int resourceType, int batchId, int folderId) {
        if (folderId == 0) return 0;
        Store.StudyFolder parent = folderOf(user, folderId);
        if (parent.resourceType != resourceType || parent.batchId != batchId) {
            throw new ApiException(400, "Folder " + folderId + " belongs to other material");
        }
        return parent.id;
    }

    // endregion

    // region listing

    private JsonElement folders(Request request) {
        Store.User user = caller(request);
        int resourceType = orDefault(request.intQuery("resourceType"), FREE);
        int batchId = scopeBatch(user, resourceType, request.intQuery("batchId"));
        int folderId = orDefault(request.intQuery("folderId"), 0);
        if (folderId != 0) {
            Store.StudyFolder folder = folderOf(user, folderId);
            if (folder.resourceType != resourceType || folder.batchId != batchId) throw new ApiException(404, "No folder " + folderId);
        }
        int page = Math.max(1, orDefault(request.intQuery("page"), 1));
        int limit = orDefault(request.intQuery("limit"), 20);
        if (limit < 1) throw new ApiException(400, "Invalid limit");
        String search = request.query.get("search");
        String sort = request.query.get("sort");
        Set<Integer> tagFilter = tagIds(request.query.get("tags"));

        List<Store.StudyFolder> folders = new ArrayList<>();
        for (Store.StudyFolder folder : store.studyFolders.values()) {
            if (folder.orgId != user.orgId || folder.resourceType != resourceType || folder.batchId != batchId
                    || folder.parentId != folderId || !matches(folder.name, search)) continue;
            if (!tagFilter.isEmpty() && folder.tagIds.stream().noneMatch(tagFilter::contains)) continue;
            folders.add(folder);
        }
        List<Store.StudyFile> files = new ArrayList<>();
        if (tagFilter.isEmpty()) {
            for (Store.StudyFile file : store.studyFiles.values()) {
                if (file.orgId == user.orgId && file.resourceType == resourceType && file.batchId == batchId
                        && file.folderId == folderId && matches(file.fileName, search)) files.add(file);
            }
        }
        if ("NAME".equals(sort) || "TITLE".equals(sort)) {
            folders.sort(Comparator.comparing(f -> f.name.toLowerCase(Locale.ROOT)));
            files.sort(Comparator.comparing(f -> f.fileName.toLowerCase(Locale.ROOT)));
        } else {
            folders.sort(Comparator.comparingInt((Store.StudyFolder f) -> f.order).reversed());
            files.sort(Comparator.comparingInt((Store.StudyFile f) -> f.order).reversed());
        }

        // One list, folders first, cut into pages.
        int from = (page - 1) * limit;
        int to = from + limit;
        JsonArray folderJson = new JsonArray();
        JsonArray fileJson = new JsonArray();
        for (int i = from; i < to && i < folders.size() + files.size(); i++) {
            if (i < folders.size()) folderJson.add(folderJson(folders.get(i)));
            else fileJson.add(fileJson(files.get(i - folders.size())));
        }
        JsonObject data = Json.obj("folders", folderJson, "attachments", fileJson,
                "foldersCount", folders.size(), "attachmentsCount", files.size());
        if (resourceType == BATCH && folderId == 0) {
            JsonObject link = store.studyMaterialLinks.get(batchId);
            data.add("studyMaterialUrl", link == null ? null : link.deepCopy());
        }
        return Json.obj("data", data);
    }

    private static int orDefault(Integer value, int fallback) {
        return value == null ? fallback : value;
    }

    private static boolean matches(String name, String search) {
        return Json.isBlank(search) || name.toLowerCase(Locale.ROOT).contains(search.trim().toLowerCase(Locale.ROOT));
    }

    private static Set<Integer> tagIds(String tags) {
        Set<Integer> ids = new HashSet<>();
        if (Json.isBlank(tags)) return ids;
        for (String part : tags.split(",")) {
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                throw new ApiException(400, "Invalid tags");
            }
        }
        return ids;
    }

    private JsonObject folderJson(Store.StudyFolder folder) {
        JsonArray tags = new JsonArray();
        for (int tagId : folder.tagIds) {
            Store.StudyTag tag = store.studyTags.get(tagId);
            if (tag != null) tags.add(Json.obj("id", tag.id, "name", tag.name));
        }
        long filesCount = store.studyFiles.values().stream().filter(f -> f.folderId == folder.id).count();
        return Json.obj("id", folder.id, "name", folder.name, "tags", tags, "parentFolderId", folder.parentId,
                "filesCount", filesCount, "createdAt", folder.createdAt);
    }

    private static JsonObject fileJson(Store.StudyFile file) {
        return Json.obj("id", file.id, "url", file.url, "fileName", file.fileName, "fileType", file.fileType, "size", file.size);
    }

    // endregion

    // region folders

    private JsonElement createFolder(Request request) {
        Store.User tutor = tutor(request);
        String name = Json.str(request.body, "name");
        if (Json.isBlank(name)) throw new ApiException(400, "Enter folder name");
        int resourceType = orDefault(Json.integer(request.body, "resourceType"), FREE);
        int batchId = scopeBatch(tutor, resourceType, Json.integer(request.body, "batchId"));
        int parentId = parentIn(tutor, resourceType, batchId, orDefault(Json.integer(request.body, "parentFolderId"), 0));
        int folderType = orDefault(Json.integer(request.body, "folderType"), 1);
        if (folderType != 1 && folderType != 2) throw new ApiException(400, "Invalid folderType");
        String trimmed = name.trim();
        for (Store.StudyFolder other : store.studyFolders.values()) {
            if (other.orgId == tutor.orgId && other.resourceType == resourceType && other.batchId == batchId
                    && other.parentId == parentId && other.name.equalsIgnoreCase(trimmed)) {
                throw new ApiException(409, "A folder named " + trimmed + " already exists here");
            }
        }
        Store.StudyFolder folder = new Store.StudyFolder();
        folder.id = store.nextStudyId();
        folder.order = folder.id;
        folder.orgId = tutor.orgId;
        folder.resourceType = resourceType;
        folder.batchId = batchId;
        folder.parentId = parentId;
        folder.folderType = folderType;
        folder.name = trimmed;
        folder.tagIds.addAll(orgTags(tutor, request.body.get("tags")));
        folder.batchResource = Json.str(request.body, "batchResource");
        folder.createdByUserId = tutor.id;
        folder.createdAt = Store.now();
        store.studyFolders.put(folder.id, folder);
        return Json.obj("message", "Folder created", "data", folderJson(folder));
    }

    /** The ids given, each a tag of the user's org. */
    private List<Integer> orgTags(Store.User user, JsonElement tags) {
        List<Integer> ids = new ArrayList<>();
        if (tags == null || tags.isJsonNull()) return ids;
        if (!tags.isJsonArray()) throw new ApiException(400, "Invalid tags");
        for (JsonElement element : tags.getAsJsonArray()) {
            int id = element.getAsInt();
            Store.StudyTag tag = store.studyTags.get(id);
            if (tag == null || tag.orgId != user.orgId) throw new ApiException(400, "No tag " + id);
            if (!ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    private JsonElement updateFolder(Request request) {
        Store.User tutor = tutor(request);
        Store.StudyFolder folder = folderOf(tutor, request.intParam("folderId"));
        String name = Json.str(request.body, "name");
        if (Json.isBlank(name)) throw new ApiException(400, "Enter folder name");
        String trimmed = name.trim();
        for (Store.StudyFolder other : store.studyFolders.values()) {
            if (other != folder && other.orgId == folder.orgId && other.resourceType == folder.resourceType
                    && other.batchId == folder.batchId && other.parentId == folder.parentId && other.name.equalsIgnoreCase(trimmed)) {
                throw new ApiException(409, "A folder named " + trimmed + " already exists here");
            }
        }
        folder.name = trimmed;
        if (request.body.has("tags")) {
            List<Integer> tags = orgTags(tutor, request.body.get("tags"));
            folder.tagIds.clear();
            folder.tagIds.addAll(tags);
        }
        return Json.obj("message", "Folder updated", "data", folderJson(folder));
    }

    /** Removes the folder, its subfolders and every file in them. */
    private JsonElement deleteFolder(Request request) {
        Store.User tutor = tutor(request);
        Store.StudyFolder folder = folderOf(tutor, request.intParam("folderId"));
        removeTree(folder.id);
        return Json.message("Folder deleted");
    }

    private void removeTree(int folderId) {
        List<Integer> children = new ArrayList<>();
        for (Store.StudyFolder child : store.studyFolders.values()) if (child.parentId == folderId) children.add(child.id);
        for (int child : children) removeTree(child);
        store.studyFiles.values().removeIf(file -> file.folderId == folderId);
        store.studyFolders.remove(folderId);
    }

    // endregion

    // region files

    private JsonElement addFiles(Request request) {
        Store.User tutor = tutor(request);
        int resourceType = orDefault(Json.integer(request.body, "resourceType"), FREE);
        int batchId = scopeBatch(tutor, resourceType, Json.integer(request.body, "batchId"));
        int folderId = parentIn(tutor, resourceType, batchId, orDefault(Json.integer(request.body, "folderId"), 0));
        JsonElement list = request.body.get("attachments");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) throw new ApiException(400, "No files to add");
        List<Store.StudyFile> added = new ArrayList<>();
        for (JsonElement element : list.getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            String url = Json.str(item, "url");
            String fileName = Json.str(item, "fileName");
            if (Json.isBlank(url) || Json.isBlank(fileName)) throw new ApiException(400, "Each file needs its uploaded url and name");
            Store.StudyFile file = new Store.StudyFile();
            file.orgId = tutor.orgId;
            file.resourceType = resourceType;
            file.batchId = batchId;
            file.folderId = folderId;
            file.url = url;
            file.fileName = fileName;
            file.fileType = Json.str(item, "fileType");
            Long size = Json.longValue(item, "size");
            file.size = size == null ? 0 : size;
            file.createdByUserId = tutor.id;
            file.createdAt = Store.now();
            added.add(file);
        }
        JsonArray json = new JsonArray();
        for (Store.StudyFile file : added) {
            file.id = store.nextStudyId();
            file.order = file.id;
            store.studyFiles.put(file.id, file);
            json.add(fileJson(file));
        }
        return Json.obj("message", added.size() + " files added", "data", json);
    }

    private Store.StudyFile fileOf(Store.User user, int fileId) {
        Store.StudyFile file = store.studyFiles.get(fileId);
        if (file == null || file.orgId != user.orgId) throw new ApiException(404, "No file " + fileId);
        return file;
    }

    private JsonElement renameFile(Request request) {
        Store.User tutor = tutor(request);
        Store.StudyFile file = fileOf(tutor, request.intParam("attachmentId"));
        String fileName = Json.str(request.body, "fileName");
        if (Json.isBlank(fileName)) throw new ApiException(400, "Enter file name");
        file.fileName = fileName.trim();
        return Json.obj("message", "File renamed", "data", fileJson(file));
    }

    private JsonElement deleteFile(Request request) {
        Store.User tutor = tutor(request);
        Store.StudyFile file = fileOf(tutor, request.intParam("attachmentId"));
        store.studyFiles.remove(file.id);
        return Json.message("File deleted");
    }

    // endregion

    // region tags and a batch's link

    private JsonElement tags(Request request) {
        Store.User user = caller(request);
        List<Store.StudyTag> tags = new ArrayList<>();
        for (Store.StudyTag tag : store.studyTags.values()) if (tag.orgId == user.orgId) tags.add(tag);
        tags.sort(Comparator.comparing(t -> t.name.toLowerCase(Locale.ROOT)));
        JsonArray list = new JsonArray();
        for (Store.StudyTag tag : tags) list.add(Json.obj("id", tag.id, "name", tag.name));
        return Json.obj("data", Json.obj("list", list));
    }

    /** A name the org already has answers that tag. */
    private JsonElement createTag(Request request) {
        Store.User tutor = tutor(request);
        String name = Json.str(request.body, "name");
        if (Json.isBlank(name)) throw new ApiException(400, "Enter tag name");
        String trimmed = name.trim();
        for (Store.StudyTag tag : store.studyTags.values()) {
            if (tag.orgId == tutor.orgId && tag.name.equalsIgnoreCase(trimmed)) {
                return Json.obj("data", Json.obj("id", tag.id, "name", tag.name));
            }
        }
        Store.StudyTag tag = new Store.StudyTag();
        tag.id = store.nextStudyId();
        tag.orgId = tutor.orgId;
        tag.name = trimmed;
        store.studyTags.put(tag.id, tag);
        return Json.obj("data", Json.obj("id", tag.id, "name", tag.name));
    }

    /** An empty url removes the link; else it must be an http(s) address, titled by its host. */
    private JsonElement updateLink(Request request) {
        Store.User tutor = tutor(request);
        Store.Batch batch = store.batchByCode(tutor.orgId, request.params.get("batchCode"));
        if (batch == null) throw new ApiException(404, "No batch with code " + request.params.get("batchCode"));
        String url = Json.str(request.body, "url");
        if (Json.isBlank(url)) {
            store.studyMaterialLinks.remove(batch.id);
            return Json.message("External link deleted");
        }
        String host;
        try {
            URI uri = new URI(url.trim());
            host = uri.getHost();
            if (host == null || !("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
                throw new ApiException(400, "Enter a valid link");
            }
        } catch (java.net.URISyntaxException e) {
            throw new ApiException(400, "Enter a valid link");
        }
        store.studyMaterialLinks.put(batch.id, Json.obj("batchStudyMaterialUrl", url.trim(), "name", host, "createdByName", tutor.name));
        return Json.message("External link saved");
    }

    // endregion
}
