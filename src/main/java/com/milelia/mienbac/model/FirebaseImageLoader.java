package com.milelia.mienbac.model;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Lets Glide load a photo from Firebase Storage: Glide.with(c).using(new FirebaseImageLoader()).
 */
public class FirebaseImageLoader implements StreamModelLoader<StorageReference> {
    /** Largest photo that is downloaded. */
    private static final long MAX_BYTES = 10 * 1024 * 1024;

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final StorageReference model, int width, int height) {
        return new DataFetcher<InputStream>() {
            @Override
            public InputStream loadData(Priority priority) throws Exception {
                // Glide calls this off the main thread, where waiting on the task is allowed.
                return new ByteArrayInputStream(Tasks.await(model.getBytes(MAX_BYTES)));
            }

            @Override
            public void cleanup() {
            }

            @Override
            public String getId() {
                return model.getPath();
            }

            @Override
            public void cancel() {
            }
        };
    }
}
