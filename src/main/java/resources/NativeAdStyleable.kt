package resources

/** The EetNativeAdView XML attributes. */
object NativeAdStyleable {
    val EetNativeAdView: IntArray = R.styleable.EetNativeAdView
    val EetNativeAdView_eetAdSize = R.styleable.EetNativeAdView_eetAdSize
    val EetNativeAdView_eetAdUnitId = R.styleable.EetNativeAdView_eetAdUnitId
    val EetNativeAdView_eetAutoLoad = R.styleable.EetNativeAdView_eetAutoLoad
    val EetNativeAdView_eetScreenName = R.styleable.EetNativeAdView_eetScreenName
}
