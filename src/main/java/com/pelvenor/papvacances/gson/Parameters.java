package com.pelvenor.papvacances.gson;

/**
 * The parameters block of a place answer; none of its fields is read.
 */
public class Parameters {
}
