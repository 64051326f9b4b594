/*
 * Keeps a client-side copy of one four-seat card match and applies the server's messages to it.
 * The constructor and restoreMatch load seats, hands, table, captures and scores from a server
 * map. avviaGameView maps real seats to screen seats so the local player sits at virtual position
 * 0, then deals. newEndTurn applies each other player's move to hands, table and capture lists.
 * newAvviaEndRound and avviaNextRound close and reset a round. Joins and leaves hand seats between
 * humans and the CPU, pick the CPU host again, and set public flags and temp lists for the caller
 * to read.
 */
package com.beltenia.iscopone;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.ArrayMap;

import java.util.ArrayList;
import java.util.List;

public class Match {
    String idMatch;
    /**
     * Can be replaced by setState, either by enum value or by ordinal.
     */
    NetworkPlayer.MatchState state;
    List<Player> players;
    /**
     * Seat values from slots 0 to 3 of the server "parameter" array; calculateVirtualPosition
     * treats a value of 5 as a CPU-controlled seat.
     */
    int posSud;
    int posEst;
    int posNord;
    int posOvest;
    /**
     * Real position of the dealer, taken from parameter slot 4 on load and again on each new deal.
     */
    int dealer;
    /**
     * Real position of the player whose turn it is; newAbilitaTurno sets it, avviaNextRound resets
     * it to 0, and restoreMatch leaves it unchanged.
     */
    public int turno;
    int round;
    /**
     * The four hand lists start as the server's own list objects; the deal methods clear and
     * refill them in place.
     */
    List<Integer> carteSud;
    List<Integer> carteEst;
    List<Integer> carteNord;
    List<Integer> carteOvest;
    List<Integer> preseSudNord;
    List<Integer> preseEstOvest;
    /**
     * Cards on the table; newEndTurn adds laid cards and removes captured ones.
     */
    List<Integer> carteATerra;
    List<Integer> scopeSudNord;
    List<Integer> scopeEstOvest;
    int punteggioNordSud;
    int punteggioEstOvest;
    int mode;
    /**
     * Read for the "Language" key; "ITA" selects Italian notification text, any other value
     * English.
     */
    Preferences gamePrefs = Gdx.app.getPreferences("iScoponePrefs");

    /**
     * Cards each real seat has played this round, in order; avviaNextRound clears them.
     */
    List<Integer> giocatedaSUD = new ArrayList<Integer>();
    List<Integer> giocatedaEST = new ArrayList<Integer>();
    List<Integer> giocatedaNORD = new ArrayList<Integer>();
    List<Integer> giocatedaOVEST = new ArrayList<Integer>();

    /**
     * Captures seen by newEndTurn: preseNostre gets the cards taken by the player at the partner's
     * virtual seat, preseAltri the cards taken by the two opponents.
     */
    List<Integer> preseNostre = new ArrayList<Integer>();
    List<Integer> preseAltri = new ArrayList<Integer>();
    List<Integer> oroSudNord = new ArrayList<Integer>();
    List<Integer> oroEstOvest = new ArrayList<Integer>();
    List<Integer> settantaSudNord = new ArrayList<Integer>();
    List<Integer> settantaEstOvest = new ArrayList<Integer>();

    /**
     * These three lists are only added to inside this class; reading and emptying them is up to
     * the caller.
     */
    public List<String> chatMessagesTempList = new ArrayList<String>();
    public List<String> notifyTempList = new ArrayList<String>();
    public List<Integer> disconnectedPlayerTempList = new ArrayList<Integer>();

    /**
     * Cleared in avviaNextRound but not written elsewhere in this class.
     */
    public List<Integer> nostraGiocata = new ArrayList<Integer>();
    public boolean isNostraScopa = false;
    /**
     * newEndTurn stores the received move list here as-is, with no copy, so any later clear() on
     * this field also empties that list object.
     */
    public List<Integer> ultimaGiocata = new ArrayList<Integer>();

    /**
     * True when the latest capture seen by newEndTurn came from the partner's seat, false when it
     * came from an opponent.
     */
    boolean ultimaPresaNostra = false;

    int countCarteOroEO;
    int countCarteOroSN;
    int countSettantaEO;
    int countSettantaSN;
    int settoro;
    int ultimaPresa;
    /**
     * Counts only moves that newEndTurn applies for other seats; a move that empties the table
     * counts as a scopa only when this count is not 40.
     */
    int contaMosse = 0;
    int settantaSNLenght;
    int settantaEOLenght;
    int totaleSN;
    int totaleEO;
    int puntiTorneo;
    /**
     * 0 while no scopa has been seen this round, 1 when the partner's team made the last one, 2
     * when the opponents did.
     */
    int teamUltimaScopa = 0;
    int indiceMossaUltimaScopa = 0;
    /**
     * Scopa counts kept by newEndTurn: scopT1 for the partner's team, scopT2 for the opponents;
     * both reset to 0 each round.
     */
    int scopT1 = 0;
    int scopT2 = 0;
    /**
     * Flags only set here: avviaNextRound sets resetBoard, and newAvviaEndRound and avviaNextRound
     * turn showEndRound on and off.
     */
    public boolean resetBoard = false;
    public boolean showEndRound = false;
    public boolean isGameOver = false;
    int moveTimer = 0;
    public int winnerTeam;
    /**
     * Data of the last human who took a non-south seat, keyed "virtualPosition", "avatar", "alias"
     * and "rank"; thereIsNewRealPlayer marks it as new.
     */
    public ArrayMap<String, Object> newRealPlayer = new ArrayMap<String, Object>();
    public boolean thereIsNewRealPlayer = false;
    public boolean thereIsNewDisconnectedPlayer = false;
    public boolean restoreMatchNeeded = false;
    public boolean isRestoreScoreNeeded = false;
    NotifyType notifyType;


    /**
     * Reads every field with no null check, so any missing key or a "parameter" list shorter than
     * 7 throws; the numeric scores and mode are parsed from their text form.
     */
    public Match(NetworkPlayer.MatchState state, List<Player> players, ArrayMap<String, Object> partitaDaServer) {
        // The list fields below keep the map's own list objects instead of copies.
        idMatch = partitaDaServer.get("matchid").toString();
        this.state = state;
        this.players = players;
        List<Integer> parArray = (List<Integer>) partitaDaServer.get("parameter");
        posSud = parArray.get(0);
        posEst = parArray.get(1);
        posNord = parArray.get(2);
        posOvest = parArray.get(3);
        // Slot 4 of "parameter" is the dealer, slot 5 the turn and slot 6 the round,
        // so the server array must keep this exact order.
        dealer = parArray.get(4);
        turno = parArray.get(5);
        round = parArray.get(6);
        this.carteSud = (List<Integer>) partitaDaServer.get("carteSud");
        this.carteEst = (List<Integer>) partitaDaServer.get("carteEst");
        this.carteNord = (List<Integer>) partitaDaServer.get("carteNord");
        this.carteOvest = (List<Integer>) partitaDaServer.get("carteOvest");
        this.preseSudNord = (List<Integer>) partitaDaServer.get("preseSudNord");
        this.preseEstOvest = (List<Integer>) partitaDaServer.get("preseEstOvest");
        this.carteATerra = (List<Integer>) partitaDaServer.get("carteAterra");
        this.scopeSudNord = (List<Integer>) partitaDaServer.get("scopeSudNord");
        this.scopeEstOvest = (List<Integer>) partitaDaServer.get("scopeEstOvest");
        punteggioNordSud = Integer.valueOf(partitaDaServer.get("punteggioSN").toString());
        punteggioEstOvest = Integer.valueOf(partitaDaServer.get("punteggioEO").toString());
        mode = Integer.valueOf(partitaDaServer.get("mode").toString());
    }

    /**
     * Reloads seats, hands, table, captures and scopas from a server snapshot but not the turn
     * (slot 5) or the scores, then sets restoreMatchNeeded for the caller.
     */
    void restoreMatch(ArrayMap<String, Object> partitaDaServer) {
        List<Integer> parArray = (List<Integer>) partitaDaServer.get("parameter");
        // Clears the current list objects first and then points the fields at the snapshot's
        // lists, so any caller still holding an old list sees it empty.
        carteSud.clear();
        carteEst.clear();
        carteNord.clear();
        carteOvest.clear();
        preseSudNord.clear();
        preseEstOvest.clear();
        carteATerra.clear();
        scopeSudNord.clear();
        scopeEstOvest.clear();
        posSud = parArray.get(0);
        posEst = parArray.get(1);
        posNord = parArray.get(2);
        posOvest = parArray.get(3);
        dealer = parArray.get(4);

        System.out.println("REST: " + turno);
        round = parArray.get(6);
        carteSud = (List<Integer>) partitaDaServer.get("carteSud");
        carteEst = (List<Integer>) partitaDaServer.get("carteEst");
        carteNord = (List<Integer>) partitaDaServer.get("carteNord");
        carteOvest = (List<Integer>) partitaDaServer.get("carteOvest");
        preseSudNord = (List<Integer>) partitaDaServer.get("preseSudNord");
        preseEstOvest = (List<Integer>) partitaDaServer.get("preseEstOvest");
        carteATerra = (List<Integer>) partitaDaServer.get("carteAterra");
        scopeSudNord = (List<Integer>) partitaDaServer.get("scopeSudNord");
        scopeEstOvest = (List<Integer>) partitaDaServer.get("scopeEstOvest");

        restoreMatchNeeded = true;

    }

    /**
     * Linear search by id; the found flag makes sure null is returned, and not the last player
     * checked, when no id matches.
     */
    Player playerFromId(String playerId) {
        Player player = null;
        boolean player_founded = false;
        for (int i = 0; i < players.size(); i++) {
            player = players.get(i);
            if (player.playerId.equals(playerId)) {
                player_founded = true;
                break;
            }
        }
        if (!player_founded) {
            player = null;
        }
        return player;
    }

    /**
     * isRealPosition picks the field to compare: the server seat (realPosition) or the screen seat
     * (virtualPosition). Virtual 0 is the local player, as the mySelf lookups show. Returns null
     * when nothing matches.
     */
    public Player playerfromPosition(int posPlayer, boolean isRealPosition) {
        Player player = null;
        boolean player_founded = false;
        for (int i = 0; i < players.size(); i++) {
            player = players.get(i);
            if (isRealPosition) {
                if (player.realPosition == posPlayer) {
                    player_founded = true;
                    break;
                }
            } else {

                if (player.virtualPosition == posPlayer) {
                    player_founded = true;
                    break;
                }
            }
        }
        if (!player_founded) {
            player = null;
        }
        return player;
    }

    /**
     * Looks a player up by indicePlayer; determinaHostCPU uses these indexes as 1-based, from 1 to
     * players.size(). Returns null when absent.
     */
    Player playerfromIndex(int indexPlayer) {
        Player player = null;
        boolean player_founded = false;
        for (int i = 0; i < players.size(); i++) {
            player = players.get(i);
            if (player.indicePlayer == indexPlayer) {
                player_founded = true;
                break;
            }
        }
        if (!player_founded) {
            player = null;
        }
        return player;
    }

    public String getIdMatch() {
        return idMatch;
    }

    public List<Player> getPlayers() {
        return players;
    }

    public int getPosSud() {
        return posSud;
    }

    public int getPosEst() {
        return posEst;
    }

    public int getPosNord() {
        return posNord;
    }

    public int getPosOvest() {
        return posOvest;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Indexes the enum constants by ordinal, so an out-of-range value throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setState(int state) {
        this.state = NetworkPlayer.MatchState.values()[state];
    }

    public void setState(NetworkPlayer.MatchState state) {
        this.state = state;
    }

    public List<Integer> getCarteATerra() {
        return carteATerra;
    }

    public List<Integer> getCarteSud() {
        return carteSud;
    }

    public List<Integer> getCarteEst() {
        return carteEst;
    }

    public List<Integer> getCarteNord() {
        return carteNord;
    }

    public List<Integer> getCarteOvest() {
        return carteOvest;
    }

    public int getDealer() {
        return dealer;
    }

    public List<Integer> getGiocateDaNord() {
        return giocatedaNORD;
    }

    public List<Integer> getGiocateDaEst() {
        return giocatedaEST;
    }

    public List<Integer> getGiocateDaOvest() {
        return giocatedaOVEST;
    }

    public List<Integer> getGiocateDaSud() {
        return giocatedaSUD;
    }

    public void addGiocateDaSud(List<Integer> g) {
        giocatedaSUD.addAll(g);
    }

    /**
     * Applies one move received for the seat at realPosition. A list of one card means the card
     * was laid on the table. A longer list holds the captured table cards followed by the played
     * card last. For example [12, 25, 7] removes 12 and 25 from the table, removes 7 from that
     * seat's hand, records 7 as played, and adds all three to the capture list of the mover's
     * side. A move at the local player's own real position changes nothing here except
     * ultimaGiocata.
     */
    public void newEndTurn(List<Integer> cardFromOtherPlayer, int realPosition) {
        System.out.println("End Turn Called");
        ultimaGiocata = cardFromOtherPlayer;
        Player mySelf = playerfromPosition(0, false);
        Player nordPlayer = playerfromPosition(2, false);

        // Only moves of other seats are counted and applied in this branch.
        if (mySelf.realPosition != realPosition) {

            contaMosse++;
            Player otherPlayer = playerfromPosition(realPosition, true);
            int vPosition = otherPlayer.getVirtualPosition();
            if (cardFromOtherPlayer.size() == 1) {
                int cartaGiocata = cardFromOtherPlayer.get(0);
                // A laid card goes onto the table; a card played in a capture never does.
                carteATerra.add(cartaGiocata);
                //Aggiungo la mossa alle giocate
                switch (realPosition) {
                    case 0:
                        //SUD
                        for (int k = 0; k < carteSud.size(); k++) {
                            if (carteSud.get(k) == cartaGiocata) {
                                carteSud.remove(k);
                            }
                        }
                        giocatedaSUD.add(cartaGiocata);
                        break;
                    case 1:
                        //EST
                        for (int k = 0; k < carteEst.size(); k++) {
                            if (carteEst.get(k) == cartaGiocata) {
                                carteEst.remove(k);
                            }
                        }
                        giocatedaEST.add(cartaGiocata);
                        break;
                    case 2:
                        //NORD
                        for (int k = 0; k < carteNord.size(); k++) {
                            if (carteNord.get(k) == cartaGiocata) {
                                carteNord.remove(k);
                            }
                        }
                        giocatedaNORD.add(cartaGiocata);
                        break;
                    case 3:
                        //OVEST
                        for (int k = 0; k < carteOvest.size(); k++) {
                            if (carteOvest.get(k) == cartaGiocata) {
                                carteOvest.remove(k);
                            }
                        }
                        giocatedaOVEST.add(cartaGiocata);
                        break;
                }
            } else {
                // Stops before the last element because the played card comes last and is handled
                // separately below.
                for (int i = 0; i < cardFromOtherPlayer.size() - 1; i++) {
                    int cartaPresa = cardFromOtherPlayer.get(i);
                    for (int k = 0; k < carteATerra.size(); k++) {
                        if (carteATerra.get(k) == cartaPresa) {
                            carteATerra.remove(k);
                        }
                    }
                    // Captured cards count as ours only when the mover sits at the partner's
                    // virtual seat (north on this screen); east and west moves go to preseAltri.
                    if (vPosition == nordPlayer.getVirtualPosition()) {
                        preseNostre.add(cartaPresa);
                    } else {
                        preseAltri.add(cartaPresa);
                    }
                }
                int cartaGiocata = cardFromOtherPlayer.get(cardFromOtherPlayer.size() - 1);
                //Aggiungo la mossa alle giocate
                switch (realPosition) {
                    case 0:
                        //SUD
                        for (int k = 0; k < carteSud.size(); k++) {
                            if (carteSud.get(k) == cartaGiocata) {
                                carteSud.remove(k);
                            }
                        }
                        giocatedaSUD.add(cartaGiocata);
                        break;
                    case 1:
                        //EST
                        for (int k = 0; k < carteEst.size(); k++) {
                            if (carteEst.get(k) == cartaGiocata) {
                                carteEst.remove(k);
                            }
                        }
                        giocatedaEST.add(cartaGiocata);
                        break;
                    case 2:
                        //NORD
                        for (int k = 0; k < carteNord.size(); k++) {
                            if (carteNord.get(k) == cartaGiocata) {
                                carteNord.remove(k);
                            }
                        }
                        giocatedaNORD.add(cartaGiocata);
                        break;
                    case 3:
                        //OVEST
                        for (int k = 0; k < carteOvest.size(); k++) {
                            if (carteOvest.get(k) == cartaGiocata) {
                                carteOvest.remove(k);
                            }
                        }
                        giocatedaOVEST.add(cartaGiocata);
                        break;

                }
                //Controllo scopa per l'altro player
                if (carteATerra.size() == 0 && contaMosse != 40) {
                    if (vPosition == nordPlayer.getVirtualPosition()) {
                        teamUltimaScopa = 1;
                    } else {
                        teamUltimaScopa = 2;
                    }
                    indiceMossaUltimaScopa = contaMosse;
                }

                // The played card joins the same side's captures, and the side, and whether the
                // capture was a scopa, updates ultimaPresaNostra and scopT1 or scopT2.
                if (vPosition == nordPlayer.getVirtualPosition()) {
                    preseNostre.add(cartaGiocata);
                    ultimaPresaNostra = true;

                    if (carteATerra.size() == 0 && contaMosse != 40) {
                        scopT1 += 1;
                    }
                } else {
                    preseAltri.add(cartaGiocata);
                    ultimaPresaNostra = false;
                    if (carteATerra.size() == 0 && contaMosse != 40) {
                        scopT2 += 1;
                    }
                }
            }
        }
    }

    /**
     * Stores the real position now on turn; determinaHostCPU also calls this to set the turn again
     * after a human seat falls to the CPU.
     */
    public void newAbilitaTurno(int indicePlayer) {
        System.out.println("Indice Turno: " + indicePlayer);
        turno = indicePlayer;
        System.out.println("REST1: " + turno);
        Player mySelf = playerfromPosition(0, false);
        if (indicePlayer == mySelf.getRealPosition()) {
        }
    }

    public int getCurrentTurn() {
        return turno;
    }

    public List<Integer> getPreseSudNord() {
        return preseSudNord;
    }

    public List<Integer> getPreseEstOvest() {
        return preseEstOvest;
    }

    public List<Integer> getSettantaSudNord() {
        return settantaSudNord;
    }

    public List<Integer> getSettantaEstOvest() {
        return settantaEstOvest;
    }

    public List<Integer> getOroSudNord() {
        return oroSudNord;
    }

    public List<Integer> getOroEstOvest() {
        return oroEstOvest;
    }

    public int getTotaleSN() {
        return totaleSN;
    }

    public int getTotaleEO() {
        return totaleEO;
    }

    public List<Integer> getScopeSudNord() {
        return scopeSudNord;
    }

    public List<Integer> getScopeEstOvest() {
        return scopeEstOvest;
    }

    public int getPunteggioNordSud() {
        return punteggioNordSud;
    }

    public int getPunteggioEstOvest() {
        return punteggioEstOvest;
    }

    public int getCountCarteOroSN() {
        return countCarteOroSN;
    }

    public int getCountCarteOroEO() {
        return countCarteOroEO;
    }

    public int getCountSettantaSN() {
        return countSettantaSN;
    }

    public int getCountSettantaEO() {
        return countSettantaEO;
    }

    public int getSettoro() {
        return settoro;
    }

    public List<Integer> getPreseNostre() {
        return preseNostre;
    }

    public List<Integer> getPreseAltri() {
        return preseAltri;
    }

    /**
     * Copies the end-of-round result from the server map and sets showEndRound. Each (int) cast
     * unboxes an Integer, so a missing key throws NullPointerException and a value of another type
     * throws ClassCastException.
     */
    public void newAvviaEndRound(ArrayMap<String, Object> scoreFromServer) {
        ultimaPresa = (int) scoreFromServer.get("ultimaPresa");
        this.preseSudNord = (List<Integer>) scoreFromServer.get("preseSudNord");
        this.preseEstOvest = (List<Integer>) scoreFromServer.get("preseEstOvest");
        this.scopeSudNord = (List<Integer>) scoreFromServer.get("scopeSudNord");
        this.scopeEstOvest = (List<Integer>) scoreFromServer.get("scopeEstOvest");
        this.punteggioNordSud = (int) scoreFromServer.get("punteggioSN");
        this.punteggioEstOvest = (int) scoreFromServer.get("punteggioEO");
        this.countCarteOroSN = (int) scoreFromServer.get("countCarteOroSN");
        this.countCarteOroEO = (int) scoreFromServer.get("countCarteOroEO");
        this.oroSudNord = (List<Integer>) scoreFromServer.get("oroSudNord");
        this.oroEstOvest = (List<Integer>) scoreFromServer.get("oroEstOvest");
        this.settoro = (int) scoreFromServer.get("settoro");
        // The lengths come from the keys "settantaSNOREO" and "settantaSNOREO2", in that order.
        this.settantaSNLenght = (int) scoreFromServer.get("settantaSNOREO");
        this.settantaEOLenght = (int) scoreFromServer.get("settantaSNOREO2");
        this.countSettantaSN = (int) scoreFromServer.get("countSettantaSN");
        this.countSettantaEO = (int) scoreFromServer.get("countSettantaEO");
        this.settantaSudNord = (List<Integer>) scoreFromServer.get("settantaSudNord");
        this.settantaEstOvest = (List<Integer>) scoreFromServer.get("settantaEstOvest");
        this.totaleSN = (int) scoreFromServer.get("totaleSN");
        this.totaleEO = (int) scoreFromServer.get("totaleEO");
        this.puntiTorneo = (int) scoreFromServer.get("puntiTorneo");
        showEndRound = true;
        for (int i = 0; i < 100; i++) {
            System.out.println("Ultima presa: " + ultimaPresa);
        }
    }

    /**
     * Resets every per-round list, counter and flag, then deals the 40-card deck the server sent.
     * Slots 0 to 9 go to south, 10 to 19 to east, 20 to 29 to north and 30 to 39 to west, so the
     * deck needs at least 40 entries. The dealer comes from parametri slot 4, as in the
     * constructor's parameter layout.
     */
    public void avviaNextRound(List<Integer> mazzoDaServer, List<Integer> parametri) {
        int mazziereDaServer = parametri.get(4);

        moveTimer = 0;
        contaMosse = 0;
        giocatedaSUD.clear();
        giocatedaEST.clear();
        giocatedaOVEST.clear();
        giocatedaNORD.clear();
        carteATerra.clear();
        carteSud.clear();
        carteEst.clear();
        carteNord.clear();
        carteOvest.clear();
        preseNostre.clear();
        preseAltri.clear();
        // These lists may be the server's own list objects, given by the constructor, restoreMatch
        // or newAvviaEndRound, and clear() empties them in place.
        preseSudNord.clear();
        preseEstOvest.clear();
        scopeSudNord.clear();
        scopeEstOvest.clear();
        oroSudNord.clear();
        oroEstOvest.clear();
        settantaSudNord.clear();
        settantaEstOvest.clear();

        nostraGiocata.clear();
        // ultimaGiocata may be the list object that newEndTurn received, so this empties that
        // object too.
        ultimaGiocata.clear();

        settantaSNLenght = 0;
        settantaEOLenght = 0;
        countCarteOroSN = 0;
        countCarteOroEO = 0;
        countSettantaSN = 0;
        countSettantaEO = 0;
        settoro = 0;
        contaMosse = 0;
        // The turn always restarts at real position 0, whoever the dealer is.
        turno = 0;

        ultimaPresa = 0;
        teamUltimaScopa = 0;
        indiceMossaUltimaScopa = 0;
        scopT1 = 0;
        scopT2 = 0;

        ultimaPresaNostra = false;

        for (int i = 0; i < 10; i++) {
            carteSud.add(mazzoDaServer.get(i));
        }
        for (int i = 10; i < 20; i++) {
            carteEst.add(mazzoDaServer.get(i));
        }
        for (int i = 20; i < 30; i++) {
            carteNord.add(mazzoDaServer.get(i));
        }
        for (int i = 30; i < 40; i++) {
            carteOvest.add(mazzoDaServer.get(i));
        }

        dealer = mazziereDaServer;
        showEndRound = false;
        // resetBoard is only set here; turning it off is left to the reader.
        resetBoard = true;
    }

    public void setMoveTimer(int seconds) {
        moveTimer = seconds;
    }

    public int getMoveTimer() {
        // Returns the seconds left out of 30; for example setMoveTimer(12) makes this return 18.
        return 30 - moveTimer;
    }

    /**
     * The sender's position arrives one higher than its real position, so 3 looks up the player at
     * real position 2; a missing player throws on getAlias.
     */
    public void addMessageToChatList(int playerPosition, String msg) {
        Player otherplayer = playerfromPosition(playerPosition - 1, true);

        chatMessagesTempList.add(otherplayer.getAlias() + ": " + msg);
    }

    public int getUltimaPresa() {
        return ultimaPresa;
    }

    /**
     * Builds a notification line and queues it on notifyTempList. Every valid ordinal, 0 to 2,
     * passes the check below, so the message starts with the alias of the player found by index.
     * An ordinal of 3 or more throws when it indexes NotifyType.values().
     */
    void ricevutaNotifica(int indicePlayer, int notifyType) {
        NotifyType msgType = NotifyType.values()[notifyType];
        String msgNotifica = "";

        if (notifyType < 4) {
            msgNotifica = playerfromIndex(indicePlayer).alias;
        }

        // The text after the alias is the only part that depends on the type and on the stored
        // language.
        switch (msgType) {
            case NotifyLeft:
                if (gamePrefs.getString("Language").equals("ITA")) {
                    msgNotifica += "\nha lasciato la partita!";
                } else {
                    msgNotifica += "\nhas left the game!";
                }
                break;
            case NotifyConnect:
                if (gamePrefs.getString("Language").equals("ITA")) {
                    msgNotifica += "\nsi e' unito alla partita!";
                } else {
                    msgNotifica += "\nhas join the game!";
                }
                break;
            case NotifyRematch:
                if (gamePrefs.getString("Language").equals("ITA")) {
                    msgNotifica += "\nvuole rigiocare!";
                } else {
                    msgNotifica += "\nwants to play again!";
                }
                break;
        }
        notifyTempList.add(msgNotifica);

    }

    /**
     * Ordinals 0, 1 and 2 are the values passed as ints to ricevutaNotifica.
     */
    public enum NotifyType {
        NotifyLeft, NotifyConnect, NotifyRematch
    }

    /**
     * Gives the seat at indiceplayer to a joining human. The player's profile fields are
     * overwritten and CPU control is turned off. A connect notice is queued. For east, north or
     * west virtual seats the newRealPlayer map is filled and flagged for the caller. Finally the
     * CPU host is chosen again with invia false, so the turn is not set again.
     */
    public void addPlayerToMatch(String playerId, String alias, byte[] avatar, int rank, int cash, int posWin, int puntiTorneo, int rankTorneo, int indiceplayer, int realPosition, int wins) {
        Player discPlayer = playerfromIndex(indiceplayer);
        discPlayer.isCPUControl = false;
        discPlayer.playerId = playerId;
        discPlayer.alias = alias;
        discPlayer.rank = rank;
        discPlayer.money = cash;
        discPlayer.rankWin = posWin;
        discPlayer.puntiTorneo = puntiTorneo;
        discPlayer.rankTorneo = rankTorneo;
        discPlayer.numWins = wins;
        discPlayer.avatar = avatar;
        ricevutaNotifica(indiceplayer, NotifyType.NotifyConnect.ordinal());
        Player.PlayerPositions position = Player.PlayerPositions.values()[discPlayer.virtualPosition];

        // A join at virtual south, the local player's own seat, fills no newRealPlayer data.
        switch (position) {
            case PlayerPositionSud:
                break;
            case PlayerPositionEst:
                newRealPlayer.put("virtualPosition", 1);
                newRealPlayer.put("avatar", avatar);
                newRealPlayer.put("alias", alias);
                newRealPlayer.put("rank", rank);
                thereIsNewRealPlayer = true;
                break;
            case PlayerPositionNord:
                newRealPlayer.put("virtualPosition", 2);
                newRealPlayer.put("avatar", avatar);
                newRealPlayer.put("alias", alias);
                newRealPlayer.put("rank", rank);
                thereIsNewRealPlayer = true;
                break;
            case PlayerPositionOvest:
                newRealPlayer.put("virtualPosition", 3);
                newRealPlayer.put("avatar", avatar);
                newRealPlayer.put("alias", alias);
                newRealPlayer.put("rank", rank);
                thereIsNewRealPlayer = true;
                break;
        }
        determinaHostCPU(false);
    }

    /**
     * Hands a leaving player's seat to the CPU. A leave notice is queued using the player's alias
     * from before it is overwritten with "cpu". For a non-south virtual seat the seat number (1 to
     * 3) is queued on disconnectedPlayerTempList. Then the host is chosen again with invia true,
     * so the new host may set the turn again.
     */
    public void playerLeavesMatch(int indicePlayer) {
        Player discPlayer = playerfromIndex(indicePlayer);
        ricevutaNotifica(indicePlayer, NotifyType.NotifyLeft.ordinal());
        discPlayer.isCPUControl = true;
        Player.PlayerPositions position = Player.PlayerPositions.values()[discPlayer.virtualPosition];

        switch (position) {
            case PlayerPositionSud:
                break;
            case PlayerPositionEst:
                disconnectedPlayerTempList.add(1);
                break;
            case PlayerPositionNord:
                disconnectedPlayerTempList.add(2);
                break;
            case PlayerPositionOvest:
                disconnectedPlayerTempList.add(3);
                break;
        }

        discPlayer.alias = "cpu";
        determinaHostCPU(true);
    }

    /**
     * Starts the view for a new game. Virtual positions must be computed first, because the CPU
     * loop and the dealer lookup below read them.
     */
    public void avviaGameView(List<Integer> mazzoDaServer, List<Integer> parametri) {

        contaMosse = 0;

        calculateVirtualPosition();  //CALCOLO DELLE POSIZIONI VIRTUALI E REALI

        int mazziereDaServer = parametri.get(4);

        carteEst.clear();
        carteOvest.clear();
        carteNord.clear();
        carteSud.clear();
        // Same 10-card split per seat as avviaNextRound, so mazzoDaServer needs at least 40 cards.
        for (int i = 0; i < 10; i++) {
            carteSud.add(mazzoDaServer.get(i));
        }
        for (int i = 10; i < 20; i++) {
            carteEst.add(mazzoDaServer.get(i));
        }
        for (int i = 20; i < 30; i++) {
            carteNord.add(mazzoDaServer.get(i));
        }
        for (int i = 30; i < 40; i++) {
            carteOvest.add(mazzoDaServer.get(i));
        }
        //carteDaServer ottenute

        //PlayerFromPosition false --> virtual
        //PlayerFromPosition true --> real

        Player discPlayer;

        // Visits real seats 0 to 3; every player already under CPU control at a non-south virtual
        // seat gets the CPU setting again through its setter.
        for (int i = 0; i <= 3; i++) {
            discPlayer = playerfromPosition(i, true);

            if (discPlayer.isCPUControl) {
                Player.PlayerPositions position = Player.PlayerPositions.values()[discPlayer.virtualPosition];

                switch (position) {
                    case PlayerPositionSud:
                        break;
                    case PlayerPositionEst:
                        discPlayer.setIsCpuControl(true);  //SETTA I PLAYER DISCONNESSI IN AUTOCPU
                        break;
                    case PlayerPositionNord:
                        discPlayer.setIsCpuControl(true);
                        break;
                    case PlayerPositionOvest:
                        discPlayer.setIsCpuControl(true);
                        break;
                }
            }
        }
        // The dealer is passed on as its virtual seat, while the dealer field keeps the real seat.
        setNewMazziere(playerfromPosition(mazziereDaServer, true).virtualPosition);

        dealer = mazziereDaServer;
        System.out.println("IL DEALER: " + dealer);
    }

    void setNewMazziere(int p) {
    }

    /**
     * Marks seats whose parameter value is 5 as CPU and, if any, picks the CPU host. It then
     * assigns each player its fixed real position and rotates the virtual positions so the player
     * with getAmI() true sits at virtual south. Relative order is kept: if the local player is
     * east, north becomes its virtual east, west its virtual north and south its virtual west.
     */
    void calculateVirtualPosition() {
        boolean thereAreDisconnectedPlayer = false;

        Player playerSud = playerfromPosition(Player.PlayerPositions.PlayerPositionSud.ordinal(), true);
        Player playerEst = playerfromPosition(Player.PlayerPositions.PlayerPositionEst.ordinal(), true);
        Player playerNord = playerfromPosition(Player.PlayerPositions.PlayerPositionNord.ordinal(), true);
        Player playerOvest = playerfromPosition(Player.PlayerPositions.PlayerPositionOvest.ordinal(), true);

        //SE SUD E' CPU
        if (posSud == 5) {
            System.out.println("SUD IS CPU");
            playerSud.setIsCpuControl(true);
            thereAreDisconnectedPlayer = true;
        }
        //SE EST E' CPU
        if (posEst == 5) {
            System.out.println("EST IS CPU");
            playerEst.setIsCpuControl(true);
            thereAreDisconnectedPlayer = true;
        }
        //SE NORD E' CPU
        if (posNord == 5) {
            System.out.println("NORD IS CPU");
            playerNord.setIsCpuControl(true);
            thereAreDisconnectedPlayer = true;
        }
        //SE OVEST E' CPU
        if (posOvest == 5) {
            System.out.println("OVEST IS CPU");
            playerOvest.setIsCpuControl(true);
            thereAreDisconnectedPlayer = true;
        }

        // The host is chosen with invia true, so if the local player is host and a CPU seat is on
        // turn with turno above 0, that turn is set again.
        if (thereAreDisconnectedPlayer) {
            determinaHostCPU(true);
        }


        //Assegna tutti i real Position ai player
        playerSud.setRealPosition(Player.PlayerPositions.PlayerPositionSud.ordinal());
        playerEst.setRealPosition(Player.PlayerPositions.PlayerPositionEst.ordinal());
        playerNord.setRealPosition(Player.PlayerPositions.PlayerPositionNord.ordinal());
        playerOvest.setRealPosition(Player.PlayerPositions.PlayerPositionOvest.ordinal());

        //Calcola le virtual positions in base a chi sono

        if (playerSud.getAmI()) {
            //SONO SUD
            System.out.println("SONO SUD");
            playerSud.setVirtualPosition(Player.PlayerPositions.PlayerPositionSud.ordinal());
            playerEst.setVirtualPosition(Player.PlayerPositions.PlayerPositionEst.ordinal());
            playerNord.setVirtualPosition(Player.PlayerPositions.PlayerPositionNord.ordinal());
            playerOvest.setVirtualPosition(Player.PlayerPositions.PlayerPositionOvest.ordinal());
        } else if (playerEst.getAmI()) {
            //SONO EST
            System.out.println("SONO EST");
            playerSud.setVirtualPosition(Player.PlayerPositions.PlayerPositionOvest.ordinal());
            playerEst.setVirtualPosition(Player.PlayerPositions.PlayerPositionSud.ordinal());
            playerNord.setVirtualPosition(Player.PlayerPositions.PlayerPositionEst.ordinal());
            playerOvest.setVirtualPosition(Player.PlayerPositions.PlayerPositionNord.ordinal());
        } else if (playerNord.getAmI()) {
            //SONO NORD
            System.out.println("SONO NORD");
            playerSud.setVirtualPosition(Player.PlayerPositions.PlayerPositionNord.ordinal());
            playerEst.setVirtualPosition(Player.PlayerPositions.PlayerPositionOvest.ordinal());
            playerNord.setVirtualPosition(Player.PlayerPositions.PlayerPositionSud.ordinal());
            playerOvest.setVirtualPosition(Player.PlayerPositions.PlayerPositionEst.ordinal());
        } else if (playerOvest.getAmI()) {
            //SONO OVEST
            System.out.println("SONO OVEST");
            playerSud.setVirtualPosition(Player.PlayerPositions.PlayerPositionEst.ordinal());
            playerEst.setVirtualPosition(Player.PlayerPositions.PlayerPositionNord.ordinal());
            playerNord.setVirtualPosition(Player.PlayerPositions.PlayerPositionOvest.ordinal());
            playerOvest.setVirtualPosition(Player.PlayerPositions.PlayerPositionSud.ordinal());
        }
    }

    /**
     * Chooses the CPU host as the lowest player index from 1 that is not CPU-controlled and sets
     * hostCPU on that player only. For example, with index 1 under CPU and 2 and 3 human, index 2
     * becomes host. If invia is true and the local player is the host, the turn is set again when
     * the seat on turn is CPU-controlled.
     */
    public void determinaHostCPU(boolean invia) {
        // Starts above any index the loop can reach with fewer than 10 players, so a human player
        // found at any index replaces it.
        int indiceHost = 10;

        Player mySelf = playerfromPosition(0, false);

        // Clears every flag first, so at most one player keeps hostCPU after this call.
        for (int ix = 1; ix <= players.size(); ix++) {
            playerfromIndex(ix).hostCPU = false;
        }

        // the host is the first player, by index, not controlled by the CPU
        for (int i = 1; i <= players.size(); i++) {
            if (!playerfromIndex(i).isCPUControl) {
                if (i < indiceHost) {
                    indiceHost = i;
                    break;
                }
            }
        }
        playerfromIndex(indiceHost).hostCPU = true;
        System.out.println("L'HOST CPULALA e' il player: " + playerfromIndex(indiceHost).alias);
        // Only the host sets the turn again, so other devices do not.
        if (invia && mySelf.hostCPU) {

            boolean riabilitaTurno = false;
            for (int i = 0; i < players.size(); i++) {
                Player tempPlayer = players.get(i);

                if (tempPlayer.isCPUControl && tempPlayer.realPosition == turno)
                    riabilitaTurno = true;
            }
            // A CPU turn at real position 0 is not set again here.
            if (riabilitaTurno && turno > 0)
                newAbilitaTurno(turno);

        }
    }


}
