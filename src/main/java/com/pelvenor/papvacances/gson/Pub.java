package com.pelvenor.papvacances.gson;

/**
 * The ad block of an announce; none of its fields is read.
 */
public class Pub {
}
