// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves: something the map shows over its ground.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
