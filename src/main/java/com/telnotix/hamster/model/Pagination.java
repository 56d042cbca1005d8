/*
 * A mutable request holder whose defaults ask for the first page of ten items.
 */
package com.telnotix.hamster.model;

/**
 * The page a list request asks for: page number (from 1) and page size.
 */
public class Pagination {

    public int page = 1;
    public int count = 10;
}
