/*
 * An empty base that gives subclasses the BaseListService constants on top of BaseImpl.
 */
package com.vellezo.happytao.model.logic.base;

public class BaseListImpl extends BaseImpl implements BaseListService {
}
