package unnamed

/**
 * Options for NovelBusinessService.createWebView; the default WebView needs none.
 */
class WebViewOptions
