/*
 * Plain holder with public fields: a list of SpellSearchResult items, a PageResponse, and an int
 * result code, with no methods.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.SpellSearchResult;

import java.util.ArrayList;

public class SpellSearhGeneralResponsePackage
{
    public ArrayList<SpellSearchResult> m_spell_value_list;
    public PageResponse                 m_page_response;
    public int                          result;
}
