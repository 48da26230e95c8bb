/*
 * A group of rankings whose preference id comes from its type name through CardInfo.hobbyIdOf,
 * giving 0 when no keyword matches.
 */
package com.pelverix.model;

import java.util.List;

/**
 * 一类排行榜 (如男生榜), 含多个榜单
 */
public class RankGenre
{
    private String ID;
    private String typename;
    private List<Rank> ranklist;

    public String getID() { return ID; }

    public String getTypename() { return typename; }

    public List<Rank> getRanklist() { return ranklist; }

    public int getHobbyIdByTypename() { return CardInfo.hobbyIdOf(typename); }
}
