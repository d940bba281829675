/*
 * Holds an advertising ID together with whether ad tracking is limited.
 */
package app.survey

class AdvertisingInfo(val advertisingId: String, val isLimited: Boolean)
