package app.gallery;

import android.content.res.Resources;

import request.BaseRequestOptions;
import request.RequestOptions;

/**
 * Each override only casts the superclass result to RequestOptionsImpl. A call that returns
 * another class fails here with ClassCastException.
 */
public final class RequestOptionsImpl extends RequestOptions {
    /**
     * Typed entry point RequestManagerImpl uses to copy plain options into this class.
     */
    public final RequestOptionsImpl applyOptions(BaseRequestOptions options) {
        return (RequestOptionsImpl) super.apply(options);
    }

    @Override
    public final BaseRequestOptions apply(BaseRequestOptions requestOptions) {
        return (RequestOptionsImpl) super.apply(requestOptions);
    }

    @Override
    public final BaseRequestOptions b() {
        return (RequestOptionsImpl) super.b();
    }

    @Override
    public final BaseRequestOptions c_4() {
        return (RequestOptionsImpl) super.c_4();
    }

    @Override
    public final Object clone() {
        // clone returns the same result as c_4 and does not call super.clone.
        return (RequestOptionsImpl) super.c_4();
    }

    @Override
    public final BaseRequestOptions decode(Class type) {
        return (RequestOptionsImpl) super.decode(type);
    }

    @Override
    public final BaseRequestOptions e(M0.n_2 strategy) {
        return (RequestOptionsImpl) super.e(strategy);
    }

    @Override
    public final BaseRequestOptions f(T0.m_2 strategy) {
        // Goes through this class's set with option T0.n_2.f instead of calling super.f.
        return (RequestOptionsImpl) set(T0.n_2.f, strategy);
    }

    @Override
    public final BaseRequestOptions lock() {
        // Only sets the flag and returns this instance; no superclass code runs.
        isLocked = true;
        return this;
    }

    @Override
    public final BaseRequestOptions i() {
        return (RequestOptionsImpl) super.i();
    }

    @Override
    public final BaseRequestOptions j() {
        return (RequestOptionsImpl) super.j();
    }

    @Override
    public final BaseRequestOptions k() {
        return (RequestOptionsImpl) super.k();
    }

    @Override
    public final BaseRequestOptions override(int width, int height) {
        return (RequestOptionsImpl) super.override(width, height);
    }

    @Override
    public final BaseRequestOptions n() {
        return (RequestOptionsImpl) super.n();
    }

    @Override
    public final BaseRequestOptions set(K0.m_2 option, Object value) {
        return (RequestOptionsImpl) super.set(option, value);
    }

    @Override
    public final BaseRequestOptions s(K0.j_2 key) {
        return (RequestOptionsImpl) super.s(key);
    }

    @Override
    public final BaseRequestOptions t() {
        return (RequestOptionsImpl) super.t();
    }

    @Override
    public final BaseRequestOptions theme(Resources.Theme theme) {
        return (RequestOptionsImpl) super.theme(theme);
    }

    @Override
    public final BaseRequestOptions w(T0.e_2 transformation) {
        // Forwards to v with true instead of calling super.w.
        return (RequestOptionsImpl) v(transformation, true);
    }

    @Override
    public final BaseRequestOptions z() {
        return (RequestOptionsImpl) super.z();
    }
}
