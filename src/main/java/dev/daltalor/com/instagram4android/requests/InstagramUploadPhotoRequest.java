/*
 * Uploads a photo. The raw bytes and a caption go out as a multipart form POST to upload/photo/,
 * and the reply is read only for its status and message through StatusResult.
 */
package dev.daltalor.com.instagram4android.requests;

import dev.daltalor.com.instagram4android.requests.payload.StatusResult;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class InstagramUploadPhotoRequest extends InstagramPostRequest<StatusResult> {

    private final byte[] photo;
    private final String caption;

    public InstagramUploadPhotoRequest(byte[] photo, String caption) {
        super(StatusResult.class);
        this.photo = photo;
        this.caption = caption;
    }

    @Override
    public String getUrl() {
        return "upload/photo/";
    }

    @Override
    public RequestBody getPayload() {
        // The caption part comes first. The photo part is always labelled photo.jpg and typed
        // image/jpeg, and its bytes are sent as given.
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("caption", caption)
                .addFormDataPart("photo", "photo.jpg", RequestBody.create(MediaType.get("image/jpeg"), photo))
                .build();
    }
}
