/*
 * ThinkAndroid IDownloadService: a small working replacement written for this app. The type a
 * download service's binder is cast to; the app calls nothing on it, so it declares nothing.
 */
package com.ta.util.download;

public interface IDownloadService {
}
