package com.pelvenor.papvacances.gson;

/**
 * One search parameter echoed by the server; none of its fields is read.
 */
public class Param {
}
