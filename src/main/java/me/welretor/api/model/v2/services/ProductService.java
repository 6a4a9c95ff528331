package me.welretor.api.model.v2.services;

import me.welretor.api.impl.base.BaseService;

/**
 * Exhibitor products; they come with the exhibitor data dump, so the app calls nothing here yet.
 */
public class ProductService extends BaseService {
}
