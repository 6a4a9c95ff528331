package me.welretor.api.model.v2.services;

import me.welretor.api.impl.base.BaseService;

/**
 * Metadata tags (hashtags) of the event; the app calls nothing on it yet.
 */
public class MetadataTagsV2Service extends BaseService {
}
