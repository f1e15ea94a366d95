package app.gallery;

import android.content.Context;
import android.content.res.Resources;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import request.BaseRequestOptions;

/**
 * Every override casts to RequestBuilderImpl, so builders must be created as this class, which
 * RequestManagerImpl.as does. Several overrides take a different superclass path than their name
 * suggests.
 */
public final class RequestBuilderImpl extends RequestBuilder {
    public RequestBuilderImpl(Glide glide, RequestManager manager, Class transcodeClass,
                       Context c) {
        super(glide, manager, transcodeClass, c);
    }

    @Override
    public final RequestBuilder A() {
        return (RequestBuilderImpl) super.A();
    }

    @Override
    public final RequestBuilder B_3(BaseRequestOptions requestOptions) {
        return (RequestBuilderImpl) super.B_3(requestOptions);
    }

    @Override
    public final RequestBuilder D_4() {
        return (RequestBuilderImpl) super.D_4();
    }

    @Override
    public final RequestBuilder F(J0.a_2 listener) {
        // Forwards to G, not super.F.
        return (RequestBuilderImpl) G(listener);
    }

    /**
     * Same result as D_4, typed as this class.
     */
    public final RequestBuilderImpl self() {
        return (RequestBuilderImpl) super.D_4();
    }

    /**
     * Passes the key straight to s.
     */
    public final RequestBuilderImpl transformWith(c1.d_2 key) {
        return (RequestBuilderImpl) super.s(key);
    }

    @Override
    public final BaseRequestOptions apply(BaseRequestOptions requestOptions) {
        // apply goes through B_3, the same path as the B_3 override.
        return (RequestBuilderImpl) super.B_3(requestOptions);
    }

    @Override
    public final BaseRequestOptions c_4() {
        // c_4 and clone both go through D_4.
        return (RequestBuilderImpl) super.D_4();
    }

    @Override
    public final Object clone() {
        return (RequestBuilderImpl) super.D_4();
    }

    @Override
    public final BaseRequestOptions decode(Class type) {
        return (RequestBuilderImpl) super.decode(type);
    }

    @Override
    public final BaseRequestOptions e(M0.n_2 strategy) {
        return (RequestBuilderImpl) super.e(strategy);
    }

    @Override
    public final BaseRequestOptions f(T0.m_2 strategy) {
        // Stores the strategy with set under T0.n_2.f instead of calling super.f.
        return (RequestBuilderImpl) set(T0.n_2.f, strategy);
    }

    @Override
    public final BaseRequestOptions i() {
        return (RequestBuilderImpl) super.i();
    }

    @Override
    public final BaseRequestOptions j() {
        return (RequestBuilderImpl) super.j();
    }

    @Override
    public final BaseRequestOptions k() {
        return (RequestBuilderImpl) super.k();
    }

    @Override
    public final BaseRequestOptions override(int width, int height) {
        return (RequestBuilderImpl) super.override(width, height);
    }

    @Override
    public final BaseRequestOptions n() {
        return (RequestBuilderImpl) super.n();
    }

    @Override
    public final BaseRequestOptions set(K0.m_2 option, Object value) {
        return (RequestBuilderImpl) super.set(option, value);
    }

    @Override
    public final BaseRequestOptions s(K0.j_2 key) {
        return (RequestBuilderImpl) super.s(key);
    }

    @Override
    public final BaseRequestOptions t() {
        return (RequestBuilderImpl) super.t();
    }

    @Override
    public final BaseRequestOptions theme(Resources.Theme theme) {
        return (RequestBuilderImpl) super.theme(theme);
    }

    @Override
    public final BaseRequestOptions w(T0.e_2 transformation) {
        // Forwards to v with true instead of calling super.w.
        return (RequestBuilderImpl) v(transformation, true);
    }

    @Override
    public final BaseRequestOptions z() {
        return (RequestBuilderImpl) super.z();
    }

}
