/*
 * Marker interface that adds no members to BaseCall; ExecutorCallAdapter implements it.
 */
package net.dralafen;

import app.net.callable.BaseCall;

public interface CacheApi extends BaseCall {

}
