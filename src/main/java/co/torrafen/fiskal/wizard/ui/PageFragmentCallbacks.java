package co.torrafen.fiskal.wizard.ui;

import co.torrafen.fiskal.wizard.model.Page;

/**
 * Implemented by the activity that hosts a wizard page's fragment, which finds its page by key.
 */
public interface PageFragmentCallbacks {
    Page findPage(String key);
}
