/*
 * Holds one tournament match record as display strings. The setters fill it field by field,
 * setData also derives a Date, and the getters read it back.
 */
package com.beltenia.iscopone;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MatchDetailsTournament
{
	Date timestamp;
	String risultato;
	String mioNick;
	String nickCompagno;
	String enemy1;
	String enemy2;
	String punteggio;
	String data;
	String ora;
	
	public void setRisultato(String value)
	{
		// Only the exact string "1" counts as a win. Any other value, including "0", is stored as
		// a loss, and a null value throws.
		if(value.equals("1"))
			this.risultato = "Vinta";
		else
			this.risultato = "Persa";
	}
	
	public void setMioNick(String value)
	{
		this.mioNick = value;
	}

	public void setNickCompagno(String value)
	{
		this.nickCompagno = value;
	}
	
	public void setEnemy1(String value)
	{
		this.enemy1 = value;
	}
	
	public void setEnemy2(String value)
	{
		this.enemy2 = value;
	}

	public void setPunteggio(String value)
	{
		this.punteggio = value;
	}
	
	public void setData(String value)
	{
		System.out.println("DATA0: "+value);
		// Parsing and splitting are independent. A value that does not fit the pattern prints the
		// stack trace and leaves timestamp as it was, but data and ora are still filled from the
		// split.
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			timestamp = dateFormat.parse( value );
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<String> res = Arrays.asList(value.split(" "));
		// With no space, the whole value goes to data and ora gets a fixed string. "A B" gives
		// data "A" and ora "B", and any parts after the second are ignored.
		if(res.size() < 2){
			this.data = res.get(0);
			this.ora = "999999999999";
		} else {
			this.data = res.get(0);
			this.ora = res.get(1);
		}
		

	}
	
	public String getRisultato()
	{
		return this.risultato;
	}
	
	public String getMioNick()
	{
		return this.mioNick;
	}

	public String getNickCompagno()
	{
		return this.nickCompagno;
	}

	public String getEnemy1()
	{
		return this.enemy1;
	}

	public String getEnemy2()
	{
		return this.enemy2;
	}
	
	public String getPunteggio()
	{
		return this.punteggio;
	}

	public String getData()
	{
		return this.data;
	}
	
	public String getOra(){
		return this.ora;
	}
	
	public Date getDateStamp(){
		return timestamp;
	}
}
