/*
 * Describes one seat at the table, either a human player with profile data or a CPU seat with
 * fixed defaults. The real position is given at construction and can be changed later. The virtual
 * position and amI stay at 0 and false until their setters run.
 */
package com.beltenia.iscopone;

public class Player {
	
	String playerId;
	String alias;
	byte[] avatar;
	int rank;
	int money;
	int rankWin;
	int puntiTorneo;
	int rankTorneo;
	int numWins;
	int indicePlayer;
	boolean amI;
	boolean readyToPlayTV;
	boolean isCPUControl;
	int virtualPosition;
	int realPosition;
	boolean hostCPU;
	
	/**
	 * The ordinals run from 0 to 3 in the order Sud, Est, Nord, Ovest.
	 */
	public static enum PlayerPositions{
		// Posizioni relative
		PlayerPositionSud,
		PlayerPositionEst,
		PlayerPositionNord,
		PlayerPositionOvest,		
	};
	
	
	/**
	 * Every human seat starts not ready, not under CPU control and not a host CPU. The avatar
	 * array is kept by reference.
	 */
	public Player(String playerId, String alias, byte[] avatar, int rank, int money, int rankWin, int puntiTorneo, int rankTorneo, int indicePlayer, int realPosition, int numWins)
	{
		this.playerId = playerId;
		this.alias = alias;
		this.avatar = avatar;
		this.rank = rank;
		this.money = money;
		this.rankWin = rankWin;
		this.puntiTorneo = puntiTorneo;
		this.rankTorneo = rankTorneo;
		this.numWins = numWins;
		this.indicePlayer = indicePlayer;
		this.readyToPlayTV = false;
		this.isCPUControl = false;
		this.hostCPU = false;
		this.realPosition = realPosition;
	}

	/**
	 * CPU seats use "cpu" as both id and alias, have no avatar and zero for every score, and are
	 * CPU-controlled from the start.
	 */
	public Player(int indicePlayer, int realPos)
	{
		this.playerId = "cpu";
		this.alias = "cpu";
		this.avatar = null;
		this.rank = 0;
		this.money = 0;
		this.rankWin = 0;
		this.puntiTorneo = 0;
		this.rankTorneo = 0;
		this.numWins = 0;
		this.indicePlayer = indicePlayer;
		this.readyToPlayTV = false;
		this.isCPUControl = true;
		this.hostCPU = false;
		this.realPosition = realPos;
	}

	public void setVirtualPosition(int virtualPosition)
	{
		this.virtualPosition = virtualPosition;
	}

	public String getPlayerId(){
		return playerId;
	}

	public void setAmI(boolean value){
		this.amI = value;
	}
	
	public boolean getAmI()
	{
		return this.amI;
	}

	public String getAlias(){
		return alias;
	}

	public byte[] getAvatar(){
		return avatar;
	}
	
	public int getVirtualPosition(){
		return this.virtualPosition;
	}
	
	public int getRealPosition(){
		return this.realPosition;
	}
	
	public boolean getIsCpuControl()
	{
		return this.isCPUControl;
	}
	
	/**
	 * Lets a seat switch between human and CPU control after construction, independently of which
	 * constructor built it.
	 */
	public void setIsCpuControl(boolean value)
	{
		this.isCPUControl = value;
	}

	public void setRealPosition(int pos){
		this.realPosition = pos;
	}
	
	public int getRank(){
		return rank;
	}

	public int getMoney(){
		return money;
	}
	
	public int getRankWin(){
		return rankWin;
	}
	
	/**
	 * Unlike the other getters, this one has no get prefix.
	 */
	public int numWins(){
		return numWins;
	}
	
	public int getRankTorneo(){
		return rankTorneo;
	}

	public int getPuntiTorneo(){
		return puntiTorneo;
	}
	
	public boolean isHostCPU(){
		return hostCPU;
	}
	
}
