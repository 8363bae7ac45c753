package com.gardera.picsland.modeles;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type GlideRequests stores. It adds nothing to RequestOptions.
 */
public class GlideOptions extends RequestOptions {
}
