/*
 * Empty package-private marker interface, typed by the implementing entity, with no methods.
 */
package com.velsavik.sdk.database.bean;

interface IEntity<T> {
}
