/*
 * An empty base class whose subclasses inherit the BaseService result-code constants.
 */
package com.vellezo.happytao.model.logic.base;

public class BaseImpl implements BaseService {
}
