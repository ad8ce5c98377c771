package com.privotec.publishingsdk.core;

/**
 * A service that follows the app's language.
 */
public interface Language {
    /**
     * ServiceManager passes every language change to each registered service.
     */
    void setLanguage(String language);
}
