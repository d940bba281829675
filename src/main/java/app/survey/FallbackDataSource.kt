/*
 * Makes sure an asset is present in the primary resource store, copying its bytes from the
 * secondary store when the primary read returns a Failure. Clearing and pruning act on the primary
 * alone.
 */
package app.survey

class FallbackDataSource(
    val primary: SurveyResourceApi,
    val secondary: SurveyResourceApi
) : SurveyApi {

    /**
     * Example: a primary read that succeeds returns success without touching the secondary. A
     * primary Failure triggers a secondary read followed by a write into the primary. Any other
     * primary error is returned as is.
     */
    override fun cacheAsset(asset: SurveyAsset): Result<Unit> {
        return when (val primaryRead = primary.readBytes(asset)) {
            is Result.ThrowableWrapper.Failure -> {
                // If the secondary read fails, its error is returned. If the write back into the
                // primary fails, that write's error is returned and the bytes just read are not
                // kept.
                when (val secondaryRead = secondary.readBytes(asset)) {
                    is Result.SuccessResult -> when (val primaryWrite = primary.writeBytes(
                        asset,
                        secondaryRead.value
                    )) {
                        is Result.SuccessResult -> Result.SuccessResult(Unit)
                        is Result.ThrowableWrapper -> primaryWrite
                    }
                    is Result.ThrowableWrapper -> secondaryRead
                }
            }
            is Result.SuccessResult -> Result.SuccessResult(Unit)
            is Result.ThrowableWrapper -> primaryRead
        }
    }

    /**
     * clearCache and both keepOnly use only the primary, with no fallback.
     */
    override fun clearCache(): Result<Unit> {
        return primary.clear()
    }

    override fun keepOnly(fileName: String): Result<Unit> {
        return primary.keepOnly(fileName)
    }

    override fun keepOnly(
        assets: MutableList<SurveyAsset>
    ): Result<Unit> {
        return primary.keepOnly(assets)
    }

}
