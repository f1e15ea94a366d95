/*
 * Glide request manager that hands out RequestBuilderImpl builders and stores its default options
 * as RequestOptionsImpl.
 */
package app.gallery;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import com.bumptech.glide.request.RequestOptions;

public final class RequestManagerImpl extends RequestManager {

    public RequestManagerImpl(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context c) {
        super(glide, lifecycle, treeNode, c);
    }

    @Override
    public final RequestBuilder as(Class resourceClass) {
        // Every as call yields a RequestBuilderImpl; glide and context are fields inherited from
        // RequestManager.
        return new RequestBuilderImpl(glide, this, resourceClass, context);

    }

    @Override
    public final RequestBuilder asBitmap() {
        // The cast relies on the base asBitmap building its request through the as override.
        return (RequestBuilderImpl) super.asBitmap();
    }

    @Override
    public final void setRequestOptions(RequestOptions requestOptions) {
        if (requestOptions instanceof RequestOptionsImpl) {
            super.setRequestOptions(requestOptions);
        } else {
            // Plain options are copied into a new RequestOptionsImpl through applyOptions, so the
            // stored options always have this subclass type.
            super.setRequestOptions(new RequestOptionsImpl().applyOptions(requestOptions));
        }
    }
}
