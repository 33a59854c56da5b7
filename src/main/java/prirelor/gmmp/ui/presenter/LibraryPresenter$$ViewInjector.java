/*
 * Binds the library_header view found in the given source to LibraryPresenter's m_HeaderView on
 * inject, and clears that field on reset.
 */
package prirelor.gmmp.ui.presenter;

import android.view.View;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;

public class LibraryPresenter$$ViewInjector implements ButterKnife.Injector<LibraryPresenter> {
    @Override public void inject(ButterKnife.Finder finder, LibraryPresenter target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.library_header, "field 'm_HeaderView'");
        target.m_HeaderView = finder.castView(view, R.id.library_header, "field 'm_HeaderView'");
    }

    @Override public void reset(LibraryPresenter target) {
        // LibraryPresenter.detach calls ButterKnife.reset, so the presenter stops holding the
        // header view once it is detached.
        target.m_HeaderView = null;
    }
}
