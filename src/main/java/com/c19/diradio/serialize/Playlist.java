/*
 * Keeps a named, serializable list of FileMp3 items that can be edited in place. Items can be
 * appended, removed, cleared and moved one step up or down.
 */
package com.c19.diradio.serialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Playlist implements Serializable
{
	private static final long serialVersionUID = -2342221204594970866L;
	private long id;
	private String nama;
	private List<FileMp3> mp3List = new ArrayList<FileMp3>();
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getNama() {
		return nama;
	}
	public void setNama(String nama) {
		this.nama = nama;
	}
	public List<FileMp3> getMp3List() {
		return mp3List;
	}
	public void setMp3List(List<FileMp3> mp3List) {
		this.mp3List = mp3List;
	}
	public Playlist()
	{
		
	}
	public Playlist(long id, String nama)
	{
		this.nama = nama;
		this.id = id;
	}
	public Playlist(long id, String nama, List<FileMp3> fileMp3s)
	{
		this.mp3List = fileMp3s;
		this.nama = nama;
		this.id = id;
	}
	public void init() {

	}
	public void add(FileMp3 item)
	{
		this.mp3List.add(item);
	}
	public void clear()
	{
		this.mp3List.clear();
	}
	public boolean delete(FileMp3 item)
	{		
		// List.remove(Object) matches by equals and drops only the first match. It returns false
		// if nothing matched.
		return this.mp3List.remove(item);
	}
	public void up(int pos)
	{
		// The get() runs before the bounds test, so an out-of-range pos throws even though the
		// move would be skipped. For example, up(2) on [a,b,c] gives [a,c,b].
		FileMp3 item = this.mp3List.get(pos);
		if(pos > 0)
		{
			this.mp3List.remove(pos);
			this.mp3List.add((pos-1), item);
		}
	}
	public void down(int pos)
	{
		FileMp3 item = this.mp3List.get(pos);
		// A move from the last index is a no-op. For example, down(0) on [a,b] gives [b,a].
		if(pos < mp3List.size()-1)
		{
			this.mp3List.remove(pos);
			this.mp3List.add((pos+1), item);
		}
	}
}
