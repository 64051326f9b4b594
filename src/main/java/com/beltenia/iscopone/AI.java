package com.beltenia.iscopone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class AI {

    /**
     * Working copy of the hand. verificoSeScartoOPrendo may shrink it to the cards that have no
     * sweep-risk capture, and later steps that read it then see only those cards. tueCarteBackUp
     * keeps the full hand for the ownership check in faiMossaCertificata and for picking the
     * actual hand card of a chosen capture.
     */
    List<Integer> tueCarte = new ArrayList<>();
    List<Integer> tueCarteBackUp = new ArrayList<>();
    /**
     * Raw table codes in the caller's order. carteATerraReali and arrayModuloDieci are built from
     * it index by index, so code can find a value by index and then take the matching code from
     * here.
     */
    List<Integer> carteAterra = new ArrayList<>();
    /**
     * Cards played by the seats, copied from playedCardsA, B and C. controlloGiocate reads the
     * last element of giocatedaEST to see which value was played after a remembered sweep-risk
     * play.
     */
    List<Integer> giocatedaEST = new ArrayList<>();
    List<Integer> giocatedaOVEST = new ArrayList<>();
    List<Integer> giocatedaNORD = new ArrayList<>();
    /**
     * Captured piles of the two sides, copied from scoreA and scoreB. They are counted by value
     * when estimating how many copies of a value are still unseen.
     */
    List<Integer> preseNostre = new ArrayList<>();
    List<Integer> preseAltri = new ArrayList<>();
    /**
     * Scratch list shared by several methods. findCardOfPossibleMove appends the values of one
     * table combination to it, and its callers clear it first; faiMossa also returns it as the
     * one-card discard move.
     */
    List<Integer> currentMove = new ArrayList<>();
    /**
     * Compared by value (% 10) in settaIpotetico with this player's remembered play, to decide
     * whether the remembered table total becomes an ipotetico value.
     */
    int ultimaGiocata;

    /**
     * True when the coin 7 (code 7) lies on the table; set by
     * verificoSetteOroNelleMieCarteeNelTavolo or verificoSetteOroSulTavolo. verificoPresaSetteOro
     * uses it to choose between taking that 7 from the table and capturing with it from the hand,
     * and clears it after a direct capture.
     */
    boolean setteoroaterra;
    /**
     * Sum of the table values, set by verificoScopa. verificoPresaEvitandoDiLasciareScopa
     * subtracts capture values from it, so verificoScopa has to run first in ottimizzaPresa.
     */
    int sommacarteaterra;
    /**
     * Table and hand values, with 10 for codes ending in 0. valutaMossa builds them in the same
     * order as carteAterra and tueCarte.
     */
    List<Integer> carteATerraReali = new ArrayList<>();
    List<Integer> CarteInManoReali = new ArrayList<>();
    /**
     * Sums of two or more table cards up to 10, appended by sommaParziale. calculatePossibleMoves
     * does not clear it, so the list keeps growing unless valutaMossa or nonAggiustoSette clear it
     * before enumerating again.
     */
    List<Integer> possibleMoves = new ArrayList<>();
    /**
     * Totals of 8, 9 or 10 that a table 7 can be part of, filled by
     * verificoSeLePossibleMovesSonoCombinazioniFattaColSette. Callers rebuild it only while it is
     * empty.
     */
    List<Integer> possibleMovescolsette = new ArrayList<>();
    /**
     * Capture candidates sorted by verificoPresaEvitandoDiLasciareScopa. possiblePrese holds table
     * codes for direct captures and possiblePreseMultiple holds combination sums; both hold
     * captures that leave more than 10 on the table or a remaining total judged harmless. The two
     * LasciandoScopa lists hold captures that leave a total of 10 or less, which a single card
     * could sweep.
     */
    List<Integer> possiblePrese = new ArrayList<>();
    List<Integer> possiblePreseMultiple = new ArrayList<>();
    List<Integer> possibiliPreseMultipleLasciandoScopa = new ArrayList<>();
    List<Integer> possibiliPreseLasciandoScopa = new ArrayList<>();
    /**
     * Move built by the capture path: table codes first, hand card last. Several helpers append to
     * it, and findCardOfPossibleMove clears it when it finds a combination, so table and hand
     * cards are added only after that call.
     */
    List<Integer> mossa = new ArrayList<>();
    /**
     * First two-, three- and four-card table combinations found for one sum by
     * verificoLeCarteCheMiHannoFattoEffettuareUnaPresaMultipla. The pair stores codes and the
     * others store values; a code and its value agree mod 10, so both give the same results under
     * % 10.
     */
    List<Integer> singoliValoriDatiDaUnaPossibleMove = new ArrayList<>();
    List<Integer> singoliValoriDatiDaUnaPossibleMoveTreCarte = new ArrayList<>();
    List<Integer> singoliValoriDatiDaUnaPossibleMoveQuattroCarte = new ArrayList<>();
    /**
     * Holds 0, 2, 3 or 4: which of the combination lists above holds the coin capture chosen by
     * verificoPresaCartaDoro. prendoUnaCartaOroDiversoDaSette reads it.
     */
    int mossaconpresadorofattaconduetrequattrocarte;
    /**
     * Coin cards (codes 1 to 10) lying on the table, filled by valutaMossa.
     */
    List<Integer> carteDoroNelTavolo = new ArrayList<>();
    List<Integer> mossaMigliorePerPrendereUnaCartaDoro = new ArrayList<>();
    /**
     * Totals that are both a 7-based total from possibleMovescolsette and a real multiple capture
     * in possiblePreseMultiple. valutaMossa clears it on each capture turn.
     */
    List<Integer> mossaCheSicuramentePossoFareColSette = new ArrayList<>();
    /**
     * Best capture that leaves a possible sweep, set by verificoLeCombinazioniLasciandoScopa as a
     * pair: [table code, weight] for a direct capture or [sum, weight] for a multiple one. After
     * that call at most one of the two lists is non-empty.
     */
    List<Integer> mossapossibile = new ArrayList<>();
    List<Integer> mossaMultiplapossibile = new ArrayList<>();
    /**
     * Hand cards of a chosen value. When several match, sorting puts the lowest code first, so a
     * coin copy (codes 1 to 10) is the one played.
     */
    List<Integer> appoggio = new ArrayList<>();
    String cpuPos;
    String realPosition;


    /**
     * Table values 1 to 10 in table order, built by shiftModuloDieci; codes 23 and 30, for
     * example, become 3 and 10.
     */
    List<Integer> arrayModuloDieci = new ArrayList<>();
    /**
     * Every sum of two or more table cards whose total is at most 10, repeats included.
     * calculatePossibleMoves rebuilds it and possoPrendere reads it.
     */
    List<Integer> arraySenzarip = new ArrayList<>();
    /**
     * Scratch copy of the per-seat list that applies to realPosition, refilled before each use.
     */
    List<Integer> rightNOprese = new ArrayList<>();
    /**
     * Discard chosen by ottimizzaScarto or trovaMiglioreCartaMaggioreOccorrenza. Each run of
     * faiMossaNino clears it and then adds exactly one card, which callers read at index 0.
     */
    List<Integer> arrayLancio = new ArrayList<>();
    /**
     * Discard candidates from componiQuattroOccorrenze and componiRightNoPrese. The first clears
     * it; the second only appends.
     */
    List<Integer> prevarrayLancio = new ArrayList<>();
    /**
     * Eleven slots indexed by value, so a value can be used directly as an index. It first holds
     * the number of visible cards of each value; trovaMiglioreCartaMaggioreOccorrenza later lowers
     * those counts to negative scores.
     */
    List<Integer> arrayOccorrenze = new ArrayList<>();
    /**
     * Successive filter stages of ottimizzaScarto. arrayAppoggio1 holds hand cards judged not to
     * leave a sweep; arrayAppoggio keeps the non-sevens; arrayAppoggio2 keeps those that cannot
     * make 7 with the table, or the non-coin sevens; arrayAppoggio3 keeps the non-coin cards.
     */
    List<Integer> arrayAppoggio = new ArrayList<>();
    List<Integer> arrayAppoggio1 = new ArrayList<>();
    List<Integer> arrayAppoggio2 = new ArrayList<>();
    List<Integer> arrayAppoggio3 = new ArrayList<>();
    /**
     * Totals recorded by controlloGiocate: the Nord list while playing as est, Ovest as nord, Sud
     * as ovest. updateDati does not clear them, so they grow across calls. componiRightNoPrese and
     * verificoPresaEvitandoDiLasciareScopa read them.
     */
    List<Integer> rightNOpreseNord = new ArrayList<>();
    List<Integer> rightNOpreseOvest = new ArrayList<>();
    List<Integer> rightNOpreseSud = new ArrayList<>();
    /**
     * Every combination sum appended by sommaParziale since the last updateDati, repeats included.
     * evaluateMoveCPU reads it to see whether a played card matches a reachable sum.
     */
    List<Integer> possibleMovesForControl = new ArrayList<>();

    /**
     * Per-seat memory. possibileMioLancio* holds the value of this player's last sweep-risk play,
     * and possibileScopa* the table total that play left. ipotetico* are reset to -1 by updateDati
     * and set by settaIpotetico.
     */
    int possibileMioLancioEST,possibileMioLancioNORD,possibileMioLancioOVEST,possibileScopaNord,possibileScopaOvest,possibileScopaSud,ipoteticoNord,ipoteticoOvest,ipoteticoSud;
    /**
     * Flags of the discard path. withoutPossibleScopa sets qualsiasiMiaCarta when the table
     * already sums to 10 or more, so any discard keeps the table above 10.
     */
    boolean iHaveForcedMove,iHavePossibleMove,qualsiasiMiaCarta,daAppoggio,sceltaObbligata;
    /**
     * pesoScarto is the discard's weight: 10 for a discard chosen by the filters of
     * ottimizzaScarto, otherwise the negative score from trovaMiglioreCartaMaggioreOccorrenza.
     * ottimizzaPresa compares it with the weight of the best sweep-risk capture.
     * ipoteticomossapresa is the table total that capture leaves.
     */
    int pesoScarto,ipoteticomossapresa;
    int mazziere;

    public AI(){
    }

    /**
     * Builds a move from the given state and checks it before returning. The last element of
     * faiMossa's result is the hand card and the rest are table cards. The method derives that
     * card's value and the sum of the table values, then passes them to evaluateMoveCPU as a
     * discard (one card), a direct capture (two) or a multiple capture (three or more). It then
     * checks that the hand card is in the full hand and that every table card is on the table. Any
     * failure replaces the move with one random hand card. For [13, 4, 27] the card value is 7 and
     * the sum is 3 + 4 = 7.
     */
    public List<Integer> faiMossaCertificata(List<Integer> myCards, List<Integer> tableCards, List<Integer> scoreA,
            List<Integer> scoreB, List<Integer> playedCardsA, List<Integer> playedCardsB,
            List<Integer> playedCardsC, String cpuPos) {

        // realPosition must be set before faiMossa, because settaIpotetico and the seat lookups
        // compare it with "est", "nord" and "ovest".
        updateDati(myCards, tableCards, scoreA, scoreB, playedCardsA, playedCardsB, playedCardsC);
        realPosition = cpuPos;

        List<Integer> tempMove = faiMossa();
        int myCard = 0;
        int sum = 0;
        boolean isValid = true;
        boolean esisteMiaCarta =  false;
        boolean esistonoLeCarteAterra =  false;

        // Codes 10, 20, 30 and 40 give 0 under % 10 and are read as 10, here and in the sum below.
        if (tempMove.size() != 0) {
            myCard = tempMove.get(tempMove.size() - 1) % 10;
            if (myCard == 0) {
                myCard = 10;
            }
        }
        if (tempMove.size() > 1) {
            for (int i = 0; i < tempMove.size() - 1; i++) {
                int parzialSum = tempMove.get(i) % 10;
                if (parzialSum == 0) {
                    parzialSum = 10;
                }
                sum += parzialSum;
            }
        }

        // An empty result is rejected outright and goes to the random fallback.
        if (tempMove.size() == 0) {
            isValid = false;
        } else if (tempMove.size() == 1) {
            isValid = evaluateMoveCPU(myCard, tableCards, false, false, sum);
        } else if (tempMove.size() == 2) {
            isValid = evaluateMoveCPU(myCard, tableCards, true, false, sum);
        } else {
            isValid = evaluateMoveCPU(myCard, tableCards, true, true, sum);
        }

        // evaluateMoveCPU checks only values, so the codes themselves are checked here. The hand
        // card is checked against tueCarteBackUp, which still holds the whole hand even after
        // tueCarte has been narrowed.
        if(isValid){
            for(int j=0;j<tueCarteBackUp.size();j++){
                if(tempMove.get(tempMove.size()-1) == tueCarteBackUp.get(j)){
                    esisteMiaCarta = true;
                }
            }
            if(esisteMiaCarta){//se è tua, ok ma adesso controlla che esistano cartaterra
                if(tempMove.size() != 1){
                    // The search runs for k = 0 and then only while each previous card was found.
                    // The flag therefore ends true only if every table card of the move is among
                    // carteAterra; one missing card leaves it false for the rest of the loop.
                    for(int k = 0;k < tempMove.size()-1;k++){
                        if(esistonoLeCarteAterra || k==0){
                            esistonoLeCarteAterra = false;
                            for(int h = 0;h<carteAterra.size();h++){
                                if(tempMove.get(k) == carteAterra.get(h)){
                                    esistonoLeCarteAterra = true;
                                }
                            }
                        }
                    }
                    if(!esistonoLeCarteAterra){
                        isValid = false;
                    }
                }
            }
            else{
                isValid = false;
            }
        }

        if(!isValid){
            // doRandomMove writes into mossa, so the returned list is that shared field.
            doRandomMove();
            tempMove = mossa;
        }

        return tempMove;
    }

    /**
     * Resets the per-turn inputs. The per-seat memory fields and the rightNOprese lists are left
     * alone, so they carry into the next call.
     */
    void updateDati(List<Integer> myCards, List<Integer> tableCards, List<Integer> scoreA,
            List<Integer> scoreB, List<Integer> playedCardsA, List<Integer> playedCardsB,
            List<Integer> playedCardsC) {
        tueCarte.clear();
        tueCarteBackUp.clear();
        carteAterra.clear();
        giocatedaEST.clear();
        giocatedaOVEST.clear();
        giocatedaNORD.clear();
        preseNostre.clear();
        preseAltri.clear();

        tueCarte.addAll(myCards);
        tueCarteBackUp.addAll(myCards);
        carteAterra.addAll(tableCards);
        giocatedaEST.addAll(playedCardsA);
        giocatedaOVEST.addAll(playedCardsB);
        giocatedaNORD.addAll(playedCardsC);
        preseNostre.addAll(scoreA);
        preseAltri.addAll(scoreB);

        // -1 means no value; controlloGiocate records a total only while its ipotetico field is
        // not -1.
        ipoteticoSud = -1;
        ipoteticoOvest = -1;
        ipoteticoNord = -1;
        pesoScarto = 0;
        // Cleared here and afterwards only appended to, so evaluateMoveCPU sees exactly the sums
        // enumerated during this call.
        possibleMovesForControl.clear();

    }

    /**
     * Picks from tueCarteBackUp, the full hand, so the fallback may play a card the filters had
     * removed. With an empty hand, mossa is left empty.
     */
    void doRandomMove() {
        int indiceCartaRandom;
        if (tueCarteBackUp.size() != 0) {
            Random random = new Random();
            indiceCartaRandom = random.nextInt(tueCarteBackUp.size());
            mossa.clear();
            mossa.add(tueCarteBackUp.get(indiceCartaRandom));
        } else {
            mossa.clear();
        }
    }

    /**
     * Returns true when the move obeys the capture rules checked here. A discard passes only if
     * its value equals no table card and no reachable sum. A capture needs card == sum; a direct
     * capture then also needs a table card of that value, and a multiple capture needs the sum in
     * possibleMovesForControl and no single table card of that value. For card 7, sum 7 and table
     * values 3, 4 and 6, a multiple capture passes; adding a table 7 makes it fail. The check
     * relies on possibleMovesForControl having been filled by faiMossa.
     */
    boolean evaluateMoveCPU(int card, List<Integer> tableCards, boolean willGet,
            boolean isMultiple, int sum) {
        boolean isRightMove = false;
        boolean isForcedMove = false;
        int cardVal;

        List<Integer> tableValues = new ArrayList<>();
        tableValues.clear();

        for (int k = 0; k < tableCards.size(); k++) {
            cardVal = tableCards.get(k) % 10;
            if (cardVal == 0) {
                cardVal = 10;
            }
            tableValues.add(cardVal);
        }

        if (willGet) {
            if (card == sum) {
                if (isMultiple) {
                    for (int i = 0; i < possibleMovesForControl.size(); i++) {
                        if (possibleMovesForControl.get(i) == sum) {
                            isRightMove = true;
                        }
                    }

                    for (int i = 0; i < tableValues.size(); i++) {
                        if (tableValues.get(i) == sum) {
                            isForcedMove = true;
                        }
                    }

                    // The result is true only when the sum is reachable and no single table card
                    // has that value, because a direct capture takes precedence over a
                    // combination.
                    isForcedMove = isRightMove && !isForcedMove;
                } else {
                    for (int i = 0; i < tableValues.size(); i++) {
                        if (tableValues.get(i) == sum) {
                            isForcedMove = true;
                        }
                    }
                }
            } else {
                isForcedMove = false;
            }

        } else {
            for (int i = 0; i < possibleMovesForControl.size(); i++) {
                if (possibleMovesForControl.get(i) == card) {
                    isRightMove = true;
                }
            }
            for (int i = 0; i < tableValues.size(); i++) {
                if (tableValues.get(i) == card) {
                    isForcedMove = true;
                }
            }
            // A discard is allowed only when that card could not capture anything.
            isForcedMove = !isRightMove && !isForcedMove;

        }

        return isForcedMove;
    }

    /**
     * Turns table codes into values, updates the per-seat sweep guesses, then builds either a
     * capture or a discard. The capture branch returns mossa. The discard branch resets the
     * discard state and wraps arrayLancio's single card in currentMove.
     */
    List<Integer> faiMossa() {
        shiftModuloDieci(); //trasforma i 11 in 1
        settaIpotetico(); //aggiorna le ipotesi sulle scope lasciate al giocatore successivo
        // possoPrendere fills arraySenzarip, possibleMoves and possibleMovesForControl. A true
        // result means some hand card can capture, yet ottimizzaPresa may still settle on a
        // discard.
        if (possoPrendere()) { //verifica possibile presa diretta o multipla
            valutaMossa();

            return mossa;

        } else {
            arrayModuloDieci.clear();
            arraySenzarip.clear(); //array di valori che posso fare con le carte a terra
            arrayLancio.clear(); // array per il mio lancio
            prevarrayLancio.clear(); // array per il mio lancio da agentino
            arrayOccorrenze.clear(); // array di occorrenze
            arrayAppoggio.clear();
            arrayAppoggio1.clear();
            arrayAppoggio2.clear();
            arrayAppoggio3.clear();
            qualsiasiMiaCarta = false;
            daAppoggio = false;
            sceltaObbligata = false;

            faiMossaNino();

            currentMove.clear();
            // ottimizzaScarto, or trovaMiglioreCartaMaggioreOccorrenza, adds exactly one card, so
            // index 0 is the discard.
            currentMove.add(arrayLancio.get(0));

            return currentMove;
        }

    }

    /**
     * Runs the three discard steps in order. Table values come first because withoutPossibleScopa
     * sums arrayModuloDieci. The value counts come next because componiQuattroOccorrenze and
     * trovaMiglioreCartaMaggioreOccorrenza read arrayOccorrenze. The choice itself comes last.
     */
    void faiMossaNino() {
        qualsiasiMiaCarta = false;
        daAppoggio = false;
        sceltaObbligata = false;
        arrayLancio.clear();
        arrayAppoggio.clear();
        arrayAppoggio1.clear();
        arrayAppoggio2.clear();
        arrayAppoggio3.clear();
        prevarrayLancio.clear();

        shiftModuloDieci(); //trasforma i 11 in 1
        cartaMaggioreOccorrenza(); // conta le occorrenze di ogni valore tra le carte note
        ottimizzaScarto(); // sceglie la carta da scartare
    }

    /**
     * Counts, for each value 1 to 10, the visible cards of that value: both captured piles, the
     * full hand and the table. Slot 10 counts codes ending in 0, because i % 10 is 0 there. Each
     * value has four codes, so a count of 4 means every copy is accounted for. For example, two 5s
     * captured and one 5 in hand give arrayOccorrenze[5] = 3.
     */
    void cartaMaggioreOccorrenza() {
        int numPreseNostre = preseNostre.size();
        int numPreseAltri = preseAltri.size();
        int numArrayTueCarte = tueCarteBackUp.size();
        int numArrayCarteATerra = carteAterra.size();
        int count = 0;

        arrayOccorrenze.clear();

        for (int occorrenze = 0; occorrenze < 11; occorrenze++) {
            arrayOccorrenze.add(0);
        }

        for (int i = 1; i < 11; i++) {
            count = 0;

            for (int j = 0; j < numPreseNostre; j++) {
                if (preseNostre.get(j) % 10 == i % 10) {
                    count++;
                }
            }
            for (int k = 0; k < numPreseAltri; k++) {
                if (preseAltri.get(k) % 10 == i % 10) {
                    count++;
                }
            }
            for (int z = 0; z < numArrayTueCarte; z++) {
                if (tueCarteBackUp.get(z) % 10 == i % 10) {
                    count++;
                }
            }
            for (int q = 0; q < numArrayCarteATerra; q++) {
                if (carteAterra.get(q) % 10 == i % 10) {
                    count++;
                }
            }

            if (count != 0) {
                arrayOccorrenze.set(i, count);
            }

        }
    }

    /**
     * Picks the discard. When withoutPossibleScopa finds cards that cannot leave a sweep, they
     * pass through filters in turn: drop sevens, drop cards that make 7 with the table, prefer
     * non-coin cards. valueCards(..., 0) then takes the lowest value left. When a filter returns
     * false, the previous stage's list is used instead. Otherwise
     * trovaMiglioreCartaMaggioreOccorrenza weighs the risky discards.
     */
    void ottimizzaScarto() {
        boolean prendiArrayAppoggio;
        boolean prendiArrayAppoggio2;
        boolean prendiArrayAppoggio3;
        int lancio;

        if (withoutPossibleScopa()) {
            // With the table already at 10 or more, every hand card is a candidate; otherwise only
            // arrayAppoggio1, the cards collected by withoutPossibleScopa.
            if (qualsiasiMiaCarta) {
                // Weight 10 marks a discard chosen by these filters; ottimizzaPresa then plays it
                // without weighing captures.
                pesoScarto = 10;
                prendiArrayAppoggio = scartoNOsette(false, tueCarte);
                if (prendiArrayAppoggio) {
                    prendiArrayAppoggio2 = nonAggiustoSette(arrayAppoggio);
                    if (prendiArrayAppoggio2) {
                        prendiArrayAppoggio3 = scartoNOoro(arrayAppoggio2);
                        if (prendiArrayAppoggio3) {
                            lancio = valueCards(arrayAppoggio3, 0);
                            arrayLancio.add(lancio);
                        } else {
                            lancio = valueCards(arrayAppoggio2, 0);
                            arrayLancio.add(lancio);
                        }
                    } else {
                        prendiArrayAppoggio3 = scartoNOoro(arrayAppoggio);
                        if (prendiArrayAppoggio3) {
                            lancio = valueCards(arrayAppoggio3, 0);
                            arrayLancio.add(lancio);
                        } else {
                            lancio = valueCards(arrayAppoggio, 0);
                            arrayLancio.add(lancio);
                        }
                    }
                } else {
                    // Reached when every candidate is a 7. The coin 7 goes to arrayAppoggio and
                    // the other sevens to arrayAppoggio2, which is tried first, so a non-coin 7 is
                    // given up before the coin one.
                    prendiArrayAppoggio = scartoNOsette(true, tueCarte);
                    if (prendiArrayAppoggio) {
                        lancio = valueCards(arrayAppoggio2, 0);
                        arrayLancio.add(lancio);
                    } else {
                        lancio = valueCards(arrayAppoggio, 0);
                        arrayLancio.add(lancio);
                    }
                }
            } else {
                pesoScarto = 10;
                prendiArrayAppoggio = scartoNOsette(false, arrayAppoggio1);
                if (prendiArrayAppoggio) {
                    prendiArrayAppoggio2 = nonAggiustoSette(arrayAppoggio);
                    if (prendiArrayAppoggio2) {
                        prendiArrayAppoggio3 = scartoNOoro(arrayAppoggio2);
                        if (prendiArrayAppoggio3) {
                            lancio = valueCards(arrayAppoggio3, 0);
                            arrayLancio.add(lancio);
                        } else {
                            lancio = valueCards(arrayAppoggio2, 0);
                            arrayLancio.add(lancio);
                        }
                    } else {
                        prendiArrayAppoggio3 = scartoNOoro(arrayAppoggio);
                        if (prendiArrayAppoggio3) {
                            lancio = valueCards(arrayAppoggio3, 0);
                            arrayLancio.add(lancio);
                        } else {
                            lancio = valueCards(arrayAppoggio, 0);
                            arrayLancio.add(lancio);
                        }
                    }
                } else {
                    prendiArrayAppoggio = scartoNOsette(true, arrayAppoggio1);
                    if (prendiArrayAppoggio) {
                        lancio = valueCards(arrayAppoggio2, 0);
                        arrayLancio.add(lancio);
                    } else {
                        // Before falling back to the coin 7, this branch tries the cards whose
                        // resulting table total equals a recorded per-seat total.
                        prendiArrayAppoggio = componiRightNoPrese();
                        if (prendiArrayAppoggio) {
                            lancio = valueCards(prevarrayLancio, 0);
                            arrayLancio.add(lancio);
                        } else {
                            lancio = valueCards(arrayAppoggio, 0);
                            arrayLancio.add(lancio);

                        }

                    }
                }
            }
        } else {
            trovaMiglioreCartaMaggioreOccorrenza();
        }
    }

    /**
     * Decides whether some discard leaves a table total that one card cannot sweep. If the values
     * already reach 10 it sets qualsiasiMiaCarta. Otherwise it collects into arrayAppoggio1, in
     * this order: hand cards that push the total above 10, cards giving a total whose four copies
     * are all seen, and cards giving a recorded per-seat total. For table values 2 and 3 and hand
     * 4, 6 and 9, the 6 and 9 are collected (totals 11 and 14), and the 4 only if all four 9s are
     * visible.
     */
    boolean withoutPossibleScopa() {
        int numArrayCarteATerra = arrayModuloDieci.size();
        int numArrayTueCarte = tueCarte.size();
        int valoreCarta = 0;
        int conta = 0;
        boolean condizione = false;
        int numArrayAppoggio = 0;

        if (numArrayCarteATerra != 0) {
            int j = 0;
            do {
                conta += arrayModuloDieci.get(j);
                j++;
            } while (j < numArrayCarteATerra);
        }

        // A total of 10 or more plus any card exceeds 10, which no single card value can equal.
        if (conta >= 10) {
            qualsiasiMiaCarta = true;
            condizione = true;
        } else {
            for (int i = 0; i < numArrayTueCarte; i++) {
                valoreCarta = tueCarte.get(i) % 10;
                if (valoreCarta == 0) {
                    valoreCarta = 10;
                }
                numArrayAppoggio = arrayAppoggio1.size();
                // condition ends up tracking whether arrayAppoggio1 is non-empty, so its final
                // value does not hinge on the last card alone.
                if (conta + valoreCarta <= 10 && numArrayAppoggio == 0) {
                    condizione = false;

                } else {
                    if (conta + valoreCarta > 10) {
                        arrayAppoggio1.add(tueCarte.get(i));
                        daAppoggio = true;
                    }
                    condizione = true;
                }
            }
            if (componiQuattroOccorrenze()) {
                for (int i = 0; i < prevarrayLancio.size(); i++) {
                    arrayAppoggio1.add(prevarrayLancio.get(i));
                }
                condizione = true;
            }

            if (componiRightNoPrese()) {
                for (int i = 0; i < prevarrayLancio.size(); i++) {
                    arrayAppoggio1.add(prevarrayLancio.get(i));
                }
                condizione = true;
            }
        }
        return condizione;
    }

    /**
     * Finds hand cards that, added to a table sum below 10, give a total of at most 10 whose four
     * copies are all visible (arrayOccorrenze is 4). No unseen card can then equal that total. The
     * cards go to prevarrayLancio, which is cleared first. cartaMaggioreOccorrenza must have run.
     */
    boolean componiQuattroOccorrenze() {
        int numArrayCarteATerra = arrayModuloDieci.size();
        int numArrayTueCarte = tueCarte.size();
        int somma = 0;
        int conta = 0;
        boolean condizione = false;

        prevarrayLancio.clear();

        for (int k = 0; k < numArrayCarteATerra; k++) {
            conta += (arrayModuloDieci.get(k));
        }
        if (conta < 10) {
            for (int j = 0; j < numArrayTueCarte; j++) {
                if (tueCarte.get(j) % 10 == 0) {
                    somma = conta + 10;
                } else {
                    somma = conta + (tueCarte.get(j) % 10);
                }
                if (somma <= 10 && arrayOccorrenze.get(somma) == 4) {
                    prevarrayLancio.add(tueCarte.get(j));
                    condizione = true;
                }
            }
        }
        return condizione;
    }

    /**
     * Picks the recorded totals for realPosition (none for any other seat) and collects hand cards
     * whose value, added to the table total, equals one of them. Unlike componiQuattroOccorrenze
     * it appends to prevarrayLancio without clearing it, so a card can appear twice.
     */
    boolean componiRightNoPrese() {
        int numCarteATerra = carteAterra.size();
        int numArrayTueCarte = tueCarte.size();
        int sommaCarteATerra = 0;
        boolean compongoCarteNoPresa = false;
        int sommaTotale = 0;
        rightNOprese.clear();

        if (realPosition.equals("est")) {
            rightNOprese.addAll(rightNOpreseNord);
        } else if (realPosition.equals("nord")) {
            rightNOprese.addAll(rightNOpreseOvest);
        } else if (realPosition.equals("ovest")) {
            rightNOprese.addAll(rightNOpreseSud);
        }

        for (int i = 0; i < numCarteATerra; i++) {
            // Codes ending in 0 count as 10 here. The total is not capped, so a sum above 10 just
            // matches none of the recorded values.
            if (carteAterra.get(i) % 10 == 0) {
                sommaCarteATerra += 10;
            } else {
                sommaCarteATerra += carteAterra.get(i) % 10;
            }
        }

        for (int j = 0; j < numArrayTueCarte; j++) {
            if (tueCarte.get(j) % 10 == 0) {
                sommaTotale = sommaCarteATerra + 10;
            } else {
                sommaTotale = sommaCarteATerra + (tueCarte.get(j) % 10);
            }
            for (int k = 0; k < rightNOprese.size(); k++) {
                if (sommaTotale == rightNOprese.get(k)) {
                    prevarrayLancio.add(tueCarte.get(j));
                    compongoCarteNoPresa = true;
                }
            }

        }
        return compongoCarteNoPresa;
    }

    /**
     * Splits myArray. With onlyOro false, it copies every card that is not a 7 (codes 7, 17, 27,
     * 37) into arrayAppoggio and returns true exactly when at least one was copied. With onlyOro
     * true, it puts the coin 7 into arrayAppoggio and every other card into arrayAppoggio2, and
     * returns whether arrayAppoggio2 is non-empty. An empty myArray returns false.
     */
    boolean scartoNOsette(boolean onlyOro, List<Integer> myArray) {
        boolean condizione = false;
        int dimMyArray = myArray.size();
        int myCard;

        for (int i = 0; i < dimMyArray; i++) {
            myCard = myArray.get(i);
            if (!onlyOro) {
                int numArrayAppoggio = arrayAppoggio.size();
                if (myCard != 7 && myCard != 17 && myCard != 27 && myCard != 37) {
                    arrayAppoggio.add(myArray.get(i));
                    condizione = true;
                } else if (numArrayAppoggio == 0) {
                    condizione = false;
                } else {
                    condizione = true;
                }

            } else {
                int numArray = arrayAppoggio2.size();
                if (myCard == 7) {
                    arrayAppoggio.add(myArray.get(i));
                    if (numArray == 0) {
                        condizione = false;
                    } else {
                        condizione = true;
                    }

                } else {
                    arrayAppoggio2.add(myArray.get(i));
                    condizione = true;
                }
            }
        }
        return condizione;
    }

    /**
     * Keeps in arrayAppoggio2 the cards that cannot form 7 with the table. 10-valued cards pass at
     * once. An ace, 2 or 4 is rejected when a table combination of 6, 5 or 3 exists. Any remaining
     * card is rejected when a single table card adds up with it to 7. It re-enumerates
     * possibleMoves, which needs a current arrayModuloDieci. For table values 3 and 2, a hand 4 is
     * rejected (3 + 4) and a hand 8 passes. With an empty table, only 10-valued cards pass.
     */
    boolean nonAggiustoSette(List<Integer> myArray) {
        int numArrayCarteATerra = carteAterra.size();
        int dimMyArray = myArray.size();
        boolean condizione = false;

        possibleMoves.clear();

        calculatePossibleMoves();

        for (int i = 0; i < dimMyArray; i++) {
            if (myArray.get(i) % 10 == 0) {
                arrayAppoggio2.add(myArray.get(i));
                condizione = true;
            } else {
                boolean setteMultiplo = false;
                if (myArray.get(i) % 10 == 1) {
                    for (int k = 0; k < possibleMoves.size(); k++) {
                        if (possibleMoves.get(k) == 6) {
                            setteMultiplo = true;
                        }
                    }
                }
                if (myArray.get(i) % 10 == 2) {
                    for (int p = 0; p < possibleMoves.size(); p++) {
                        if (possibleMoves.get(p) == 5) {
                            setteMultiplo = true;
                        }
                    }
                }
                if (myArray.get(i) % 10 == 4) {
                    for (int q = 0; q < possibleMoves.size(); q++) {
                        if (possibleMoves.get(q) == 3) {
                            setteMultiplo = true;
                        }
                    }
                }

                // Only the first table card and later ones are checked pairwise with this card.
                // Combinations of several table cards are covered only by the 1/6, 2/5 and 4/3
                // possibleMoves checks above.
                if (!setteMultiplo && numArrayCarteATerra != 0) {
                    int valoreCarta = myArray.get(i) % 10;
                    if (carteAterra.get(0) % 10 + valoreCarta != 7) {
                        boolean faiSette = false;
                        for (int j = 1; j < numArrayCarteATerra; j++) {
                            faiSette = carteAterra.get(j) % 10 + valoreCarta == 7 ? true : faiSette;
                        }
                        if (!faiSette) {
                            arrayAppoggio2.add(myArray.get(i));
                            condizione = true;
                        }

                    }
                }
            }
        }

        return condizione;
    }

    /**
     * Returns the code of the card with the highest value when controllo is non-zero, or the
     * lowest when it is 0; codes ending in 0 count as 10. Ties keep the earlier card, and an empty
     * list gives 0. For [23, 5, 18] with controllo 0 the values are 3, 5 and 8, so 23 is returned.
     */
    int valueCards(List<Integer> myArray, int controllo) {
        int valore = 0;
        int dimMyArray = myArray.size();
        int tempValore = 0;
        int tempValue;

        if (controllo != 0) {

            for (int i = 0; i < dimMyArray; i++) {
                tempValue = (myArray.get(i) % 10);
                if (tempValue == 0) {
                    tempValue = 10;
                }
                if (tempValue > tempValore) {
                    valore = myArray.get(i);
                    tempValore = tempValue;
                }

            }
        } else {

            for (int j = 0; j < dimMyArray; j++) {
                tempValue = (myArray.get(j) % 10);
                if (tempValue == 0) {
                    tempValue = 10;
                }

                // The first card seeds the running minimum, since tempValore starts at 0 and no
                // card value is below that.
                if (j == 0) {
                    tempValore = tempValue;
                    valore = myArray.get(j);
                    if (tempValue == 0) {
                        tempValue = 10;
                        tempValore = 10;
                    }
                }

                if (tempValue < tempValore) {
                    valore = myArray.get(j);
                    tempValore = tempValue;
                }

            }
        }
        return valore;
    }

    /**
     * Clears arrayAppoggio3 and copies into it the cards with codes 11 and above, which the code
     * treats as non-coin. Returns true exactly when at least one was copied. isOro depends on the
     * list left behind.
     */
    boolean scartoNOoro(List<Integer> myArray) {
        arrayAppoggio3.clear();
        boolean condizione = false;
        int dimMyArray = myArray.size();

        for (int i = 0; i < dimMyArray; i++) {
            if (myArray.get(i) < 11) {
                if (arrayAppoggio3.size() == 0) {
                    condizione = false;
                } else {
                    condizione = true;
                }

            } else {
                arrayAppoggio3.add(myArray.get(i));
                condizione = true;
            }

        }

        return condizione;
    }

    /**
     * Used when every discard leaves the table at 10 or less. Each pass asks calcolaMaxOccorrenza
     * for the highest-scoring total above the table sum. While that score is 0 or more, it is
     * replaced: by count minus a penalty if some hand card reaches that total, or by -15 if none
     * does. Once the best score is negative, the matching hand card becomes the discard and the
     * score becomes pesoScarto. For a table sum of 2, a non-coin hand 4 reaching total 6, and
     * three 6s seen, the score is 3 - 5 = -2.
     */
    void trovaMiglioreCartaMaggioreOccorrenza() {
        List<Integer> currentMaxOccorrenza;
        int sommaCarteATerra = 0;

        int valoreCartaDaScartare = 0;

        boolean trovatoMigliorScarto = false;

        // isOro reads the non-coin cards of the hand from arrayAppoggio3
        scartoNOoro(tueCarte);

        for (int i = 0; i < carteAterra.size(); i++) {

            sommaCarteATerra += (carteAterra.get(i) % 10);
        }

        currentMaxOccorrenza = new ArrayList<>();

        // Each pass turns one non-negative score negative, because a count is at most 4 and every
        // penalty is at least 5, so the loop ends.
        while (!trovatoMigliorScarto) {
            currentMaxOccorrenza.clear();
            currentMaxOccorrenza.addAll(calcolaMaxOccorrenza(sommaCarteATerra));

            // A negative best score means every reachable total has been scored, so the highest of
            // them is taken. The discard value is that total minus the table sum.
            if (currentMaxOccorrenza.get(1) < 0) {
                trovatoMigliorScarto = true;
                arrayLancio.add(returnRealCardFromValueForScarto(
                        currentMaxOccorrenza.get(0) - sommaCarteATerra));

                // Remembered for realPosition's seat: the value played now and the total it
                // leaves, which settaIpotetico checks on the next call.
                pesoScarto = currentMaxOccorrenza.get(1);
                int possibileScopa = currentMaxOccorrenza.get(0) % 10;
                if (possibileScopa == 0) {
                    possibileScopa = 10;
                }
                if (realPosition.equals("est")) {
                    possibileMioLancioEST = arrayLancio.get(0) % 10;
                    possibileScopaNord = possibileScopa;
                }
                if (realPosition.equals("nord")) {
                    possibileMioLancioNORD = arrayLancio.get(0) % 10;
                    possibileScopaOvest = possibileScopa;
                }
                if (realPosition.equals("ovest")) {
                    possibileMioLancioOVEST = arrayLancio.get(0) % 10;
                    possibileScopaSud = possibileScopa;
                }

            } else {
                boolean cartaTrovata = false;
                valoreCartaDaScartare = 0;

                for (int k = 0; k < tueCarte.size(); k++) {

                    if (tueCarte.get(k) % 10 == (currentMaxOccorrenza.get(0) - sommaCarteATerra) % 10) {
                        cartaTrovata = true;
                        valoreCartaDaScartare = tueCarte.get(k) % 10;
                        if (valoreCartaDaScartare == 0) {
                            valoreCartaDaScartare = 10;
                        }

                    }
                }

                // Penalties order the reachable totals. The base penalty is 5. It is 11 when the
                // total would be 7, and 10 when the discard is itself a 7. Each rises, to 6, 12
                // and 14 respectively, when isOro says the hand holds that value only as a coin. A
                // higher count of the total's value keeps a higher score.
                if(cartaTrovata){
                    int vecchiaOccorrenza = currentMaxOccorrenza.get(1);
                    if (valoreCartaDaScartare == 7) {
                        if(isOro(7)){
                            arrayOccorrenze.set(valoreCartaDaScartare + sommaCarteATerra, vecchiaOccorrenza - 14);    // ammazzo di nuovo l' occorrenza della carta
                        }else{
                            arrayOccorrenze.set(valoreCartaDaScartare + sommaCarteATerra, vecchiaOccorrenza - 10);    // ammazzo di nuovo l' occorrenza della carta

                        }
                    } else if (valoreCartaDaScartare + sommaCarteATerra == 7) {
                        if(isOro(valoreCartaDaScartare)){
                            arrayOccorrenze.set(valoreCartaDaScartare + sommaCarteATerra, vecchiaOccorrenza - 12);    //ammazzo di nuovo l' occorrenza della carta migliore
                        }else{
                            arrayOccorrenze.set(valoreCartaDaScartare + sommaCarteATerra, vecchiaOccorrenza - 11);    //ammazzo di nuovo l' occorrenza della carta migliore

                        }
                    } else {
                        if(isOro(valoreCartaDaScartare)){
                            arrayOccorrenze.set(valoreCartaDaScartare + sommaCarteATerra, vecchiaOccorrenza - 6);    // ammazzo di nuovo l' occorrenza della carta migliore
                        }else{
                            arrayOccorrenze.set(valoreCartaDaScartare + sommaCarteATerra, vecchiaOccorrenza - 5);    // ammazzo di nuovo l' occorrenza della carta migliore

                        }

                    }

                }else{
                    // A total that no hand card can reach gets -15, below any penalized score, so
                    // it is not picked while a reachable total remains.
                    arrayOccorrenze.set(currentMaxOccorrenza.get(0), -15);  //ammazzo l' occorrenza che non posso sfruttare
                }
            }
        }
    }

    /**
     * Returns true when no non-coin hand card, as left in arrayAppoggio3 by scartoNOoro, has the
     * same value as carta. Any hand card of that value is then a coin. For hand [6, 26] it is
     * false for 6; for hand [6] it is true.
     */
    boolean isOro(int carta){
        boolean isntOro = false;

        for(int i=0;i<arrayAppoggio3.size();i++){
            if(arrayAppoggio3.get(i) % 10 == carta % 10){
                isntOro = true;
            }
        }

        return !isntOro;
    }

    /**
     * Scans the slots above indiceIniziale up to 10 and returns [slot, score] for the first
     * highest score; ties go to the lower slot. With no slot in range it returns [-20, -20].
     */
    List<Integer> calcolaMaxOccorrenza(int indiceIniziale) {
        int numeroRipetizioni = -20;
        int valoreCarta = -20;
        List<Integer> returnList = new ArrayList<>();

        for (int i = indiceIniziale + 1; i < 11; i++) {
            if (numeroRipetizioni < arrayOccorrenze.get(i)) {
                numeroRipetizioni = arrayOccorrenze.get(i);
                valoreCarta = i;
            }
        }

        returnList.add(valoreCarta);
        returnList.add(numeroRipetizioni);

        return returnList;
    }

    /**
     * Maps a value back to a hand code. It prefers code value + 30, then value + 20, then value +
     * 10, and otherwise returns the value itself, the coin code. A non-coin copy is therefore
     * discarded before the coin one: for value 4 and hand [4, 24] it returns 24. Values above 10
     * are reduced first, with 0 read as 10.
     */
    int returnRealCardFromValueForScarto(int value) {

        if (value > 10) {
            value = value % 10;
            if (value == 0) {
                value = 10;
            }
        }

        for (int i = 0; i < tueCarte.size(); i++) {
            if (tueCarte.get(i) == value + 30) {

                value = value + 30;
                return value;
            }
        }
        for (int i = 0; i < tueCarte.size(); i++) {
            if (tueCarte.get(i) == value + 20) {
                value = value + 20;
                return value;
            }
        }

        for (int i = 0; i < tueCarte.size(); i++) {
            if (tueCarte.get(i) == value + 10) {
                value = value + 10;
                return value;
            }

        }

        return value;


    }

    /**
     * Fills arraySenzarip and reports whether some hand card can capture. iHaveForcedMove marks a
     * table card of equal value; iHavePossibleMove marks a combination sum. Comparing under % 10
     * lets a 10-valued card match a sum of 10.
     */
    boolean possoPrendere() {
        calculatePossibleMoves();
        iHavePossibleMove = false;
        iHaveForcedMove = false;

        for (int i = 0; i < tueCarte.size(); i++) {
            for (int j = 0; j < carteAterra.size(); j++) {
                if (tueCarte.get(i) % 10 == carteAterra.get(j) % 10) {
                    iHaveForcedMove = true;
                }
            }
        }

        for (int i = 0; i < tueCarte.size(); i++) {
            for (int j = 0; j < arraySenzarip.size(); j++) {
                if (tueCarte.get(i) % 10 == arraySenzarip.get(j) % 10) {
                    iHavePossibleMove = true;
                }
            }
        }
        return iHaveForcedMove || iHavePossibleMove;
    }

    /**
     * Needs a current arrayModuloDieci. arraySenzarip is rebuilt, while possibleMoves and
     * possibleMovesForControl only receive more entries.
     */
    void calculatePossibleMoves() { // calcola le somme ottenibili con le carte a terra
        arraySenzarip.clear();
        int numCarteATerra = carteAterra.size();

        for (int i = 0; i < numCarteATerra; i++) {
            sommaParziale(i, 0);
        }

    }

    /**
     * Adds the sum of riporto (on the first call, arrayModuloDieci[index]) and each later card,
     * then recurses from that card with the new sum. This produces every increasing-index subset
     * of two or more cards whose total is at most 10. Values are positive, so pruning a running
     * total above 10 loses nothing. For values [3, 4, 2], the start at 0 yields 7, 9 and 5, and
     * the start at 1 yields 6.
     */
    void sommaParziale(int index, int riporto) {

        int gap = arrayModuloDieci.size() - index - 1;
        if (riporto == 0) {
            riporto = arrayModuloDieci.get(index);
        }

        for (int i = 0; i < gap; i++) {
            if (arrayModuloDieci.get(index + i + 1) + riporto <= 10) {
                arraySenzarip.add(arrayModuloDieci.get(index + i + 1) + riporto);
                possibleMoves.add(arrayModuloDieci.get(index + i + 1) + riporto);
                possibleMovesForControl.add(arrayModuloDieci.get(index + i + 1) + riporto);
                sommaParziale(index + i + 1, arrayModuloDieci.get(index + i + 1) + riporto);
            }
        }
    }

    /**
     * Resets every capture-path list and counter. Builds the value lists for table and hand and
     * the list of coin table cards, then hands over to ottimizzaPresa. The value lists keep the
     * order of carteAterra and tueCarte, which later code relies on when it maps an index back to
     * a code.
     */
    void valutaMossa() {
        carteATerraReali.clear();
        CarteInManoReali.clear();
        possibleMoves.clear();
        sommacarteaterra = 0;
        setteoroaterra = false;
        possibleMovescolsette.clear();
        possiblePrese.clear();
        possiblePreseMultiple.clear();
        possibiliPreseLasciandoScopa.clear();
        possibiliPreseMultipleLasciandoScopa.clear();
        mossa.clear();
        singoliValoriDatiDaUnaPossibleMove.clear();
        singoliValoriDatiDaUnaPossibleMoveTreCarte.clear();
        singoliValoriDatiDaUnaPossibleMoveQuattroCarte.clear();
        carteDoroNelTavolo.clear();
        mossaconpresadorofattaconduetrequattrocarte = 0;
        mossaMigliorePerPrendereUnaCartaDoro.clear();
        mossaCheSicuramentePossoFareColSette.clear();


        for (int x = 0; x < carteAterra.size(); x++) {
            if (carteAterra.get(x) <= 10) {
                carteDoroNelTavolo.add(carteAterra.get(x));
            }
        }

        int valorecartaaterrareale;
        for (int i = 0; i < carteAterra.size(); i++) {
            valorecartaaterrareale = carteAterra.get(i) % 10;
            if (valorecartaaterrareale == 0) {
                carteATerraReali.add(10);
            } else {
                carteATerraReali.add(valorecartaaterrareale);
            }
        }



        int valorecartainmanoreale;
        for (int i = 0; i < tueCarte.size(); i++) {
            valorecartainmanoreale = tueCarte.get(i) % 10;
            if (valorecartainmanoreale == 0) {
                CarteInManoReali.add(10);
            } else {
                CarteInManoReali.add(valorecartainmanoreale);
            }
        }


        ottimizzaPresa();

    }

    /**
     * Picks a capture in priority order. First a sweep. Then a capture that does not leave a
     * sweep, preferring the coin 7, another coin, any 7, and finally the first multiple or direct
     * capture. Then the coin 7 on the table. Last, a choice between the best sweep-risk capture
     * and a discard. The helpers fill mossa, and each branch returns once it is set.
     */
    void ottimizzaPresa() {
        boolean verificosepossoprendereunsette;
        boolean setteoronellemiecarteeneltavolo;
        boolean presasetteoro1;
        boolean presacartadoro;
        boolean setteorosultavolo;
        boolean presasetteoro;


        //qui non serve ipotetico perchè la scopa eventuale è sicura, al massimo deve scegleire quale carta prendere
        boolean scopa = verificoScopa();
        if (scopa) {
            mossa = prendoSeFaccioScopa();
            return;
        }


        //qui serve un controllo sulla presa perchè se io faccio una certa giocata adesso lascio la scopa al prossimo giocatore

        boolean presasenzalasciarescopa = verificoPresaEvitandoDiLasciareScopa(); //questa verifica e riempie le variabili possibilipresalasciandoscopa
        // siono is true when at least one capture leaves more than 10 on the table or a remaining
        // total judged harmless.
        if (presasenzalasciarescopa) {
            // When a coin hand card equals a multiple sum, this also writes that capture into
            // mossa at once; the branch below therefore keeps a non-empty mossa.
            presacartadoro = verificoPresaCartaDoro();
            if (presacartadoro) {

                setteoronellemiecarteeneltavolo = verificoSetteOroNelleMieCarteeNelTavolo();

                if (setteoronellemiecarteeneltavolo) {
                    presasetteoro1 = verificoPresaSetteOro();
                    if (presasetteoro1) {
                        mossa = prendoIlSetteOro();
                        return;
                    } else {
                        // Covers the case where the coin 7 is present but cannot be taken; the
                        // coin capture found by verificoPresaCartaDoro is built instead.
                        mossa = prendoUnaCartaOroDiversoDaSette();


                        return;
                    }

                } else {

                    // a coin capture already written into mossa is kept
                    verificosepossoprendereunsette = mossa.size() == 0 && verificoSePossoPrendereUnSette();

                    if (!verificosepossoprendereunsette) {


                        mossa = prendoUnaCartaOroDiversoDaSette();
                        return;
                    } else {
                        // verificoSePossoPrendereUnSette has already written the 7 capture into
                        // mossa; this call only hands it back.
                        prendoUnSetteQualunque();
                        return;
                    }

                }
            } else {
                verificosepossoprendereunsette = verificoSePossoPrendereUnSette();
                if (verificosepossoprendereunsette) {

                    prendoUnSetteQualunque();

                    return;
                } else {

                    prendoUnaCartaACaso();
                    return;
                }

            }

        }

        // Reached when every capture available leaves the table at 10 or less.
        setteorosultavolo = verificoSetteOroSulTavolo();
        if (setteorosultavolo) {
            presasetteoro = verificoPresaSetteOro();
            if (presasetteoro) {
                mossa = prendoIlSetteOro();
                return;
            } else {
                // Removes from tueCarte every card that has a sweep-risk capture. An empty hand
                // afterwards means every card in hand can capture, so a capture is forced and the
                // one with the best weight is built.
                verificoSeScartoOPrendo();
                if (tueCarte.size() == 0) {
                    appoggio.clear();
                    mossapossibile.clear();
                    mossaMultiplapossibile.clear();
                    // Fills mossapossibile for a direct capture or mossaMultiplapossibile for a
                    // multiple one; at most one of them comes back non-empty.
                    verificoLeCombinazioniLasciandoScopa();
                    if (mossapossibile.size() != 0) {
                        mossa.add(mossapossibile.get(0));

                        for (int j = 0; j < tueCarteBackUp.size(); j++) {
                            if (tueCarteBackUp.get(j) % 10 == mossapossibile.get(0) % 10) {
                                appoggio.add(tueCarteBackUp.get(j));

                            }

                        }

                        if (appoggio.size() == 1) {
                            mossa.add(appoggio.get(0));
                        } else {
                            Collections.sort(appoggio);
                            mossa.add(appoggio.get(0));
                        }

                    } else if (mossaMultiplapossibile.size() != 0) {

                        appoggio.clear();
                        currentMove.clear();
                        // findCardOfPossibleMove clears mossa on success, so the table cards are
                        // added after it and the hand card last.
                        findCardOfPossibleMove(mossaMultiplapossibile.get(0));
                        int tempCount = currentMove.size();


                        for (int i = 0; i < tempCount; i++) {
                            for (int j = 0; j < carteAterra.size(); j++) {
                                // The contains test stops equal values from taking the same table
                                // card, so a combination of 3 and 3 takes two different 3s.
                                if (carteAterra.get(j) % 10 == currentMove.get(i) % 10 && !mossa.contains(carteAterra.get(j))) {
                                    mossa.add(carteAterra.get(j));
                                    break;
                                }
                            }
                        }



                        for (int j = 0; j < tueCarteBackUp.size(); j++) {
                            if (tueCarteBackUp.get(j) % 10 == mossaMultiplapossibile.get(0) % 10) {
                                appoggio.add(tueCarteBackUp.get(j));
                            }

                        }

                        if (appoggio.size() == 1) {
                            mossa.add(appoggio.get(0));
                        } else {
                            Collections.sort(appoggio);
                            mossa.add(appoggio.get(0));
                        }

                    }

                    // The table total left by this capture and the hand card just played are
                    // remembered for realPosition's seat, as trovaMiglioreCartaMaggioreOccorrenza
                    // does for a discard; settaIpotetico checks them on the next call.
                    int possibileScopa = ipoteticomossapresa;
                    if (possibileScopa == 0) {
                        possibileScopa = 10;
                    }
                    if (realPosition.equals("est")) {
                        possibileMioLancioEST = mossa.get(mossa.size() - 1) % 10;
                        possibileScopaNord = possibileScopa;
                    }
                    if (realPosition.equals("nord")) {
                        possibileMioLancioNORD = mossa.get(mossa.size() - 1) % 10;
                        possibileScopaOvest = possibileScopa;
                    }
                    if (realPosition.equals("ovest")) {
                        possibileMioLancioOVEST = mossa.get(mossa.size() - 1) % 10;
                        possibileScopaSud = possibileScopa;
                    }
                    return;
                } else {
                    // The cards left in tueCarte are those without a sweep-risk capture, and the
                    // discard path below picks among them. Its fields are reset first because the
                    // capture path left values in them.
                    arrayModuloDieci.clear();
                    arraySenzarip.clear(); //array di valori che posso fare con le carte a terra
                    arrayLancio.clear(); // array per il mio lancio
                    prevarrayLancio.clear(); // array per il mio lancio da agentino
                    arrayOccorrenze.clear(); // array di occorrenze
                    arrayAppoggio.clear();
                    arrayAppoggio1.clear();
                    arrayAppoggio2.clear();
                    arrayAppoggio3.clear();
                    qualsiasiMiaCarta = false;
                    daAppoggio = false;
                    sceltaObbligata = false;
                    faiMossaNino();
                    // A weight of 10 means the filters found a discard that leaves no sweep, so it
                    // is played without weighing captures.
                    if (pesoScarto == 10) {
                        mossa.clear();
                        mossa.add(arrayLancio.get(0));
                        return;
                    } else {
                        mossapossibile.clear();
                        mossaMultiplapossibile.clear();
                        verificoLeCombinazioniLasciandoScopa();
                        if (mossapossibile.size() != 0) {
                            appoggio.clear();
                            mossa.add(mossapossibile.get(0));
                            // The discard wins ties: the capture is built only when its weight is
                            // strictly higher than pesoScarto. The table card already added to
                            // mossa is dropped when the discard is chosen.
                            if (pesoScarto >= mossapossibile.get(1)) {
                                mossa.clear();
                                mossa.add(arrayLancio.get(0));
                                return;

                            } else {
                                for (int i = 0; i < tueCarteBackUp.size(); i++) {
                                    if (tueCarteBackUp.get(i) % 10 == mossapossibile.get(0) % 10) {
                                        appoggio.add(tueCarteBackUp.get(i));
                                    }
                                }
                                if (appoggio.size() == 1) {
                                    mossa.add(appoggio.get(0));
                                } else {
                                    Collections.sort(appoggio);

                                    mossa.add(appoggio.get(0));
                                }

                            }

                        } else if (mossaMultiplapossibile.size() != 0) {

                            // Same weight comparison as for a direct capture, using the multiple
                            // capture's weight.
                            if (pesoScarto >= mossaMultiplapossibile.get(1)) {
                                mossa.clear();
                                mossa.add(arrayLancio.get(0));
                                return;
                            } else {
                                appoggio.clear();
                                currentMove.clear();
                                findCardOfPossibleMove(mossaMultiplapossibile.get(0));
                                int tempCount = currentMove.size();


                                for (int i = 0; i < tempCount; i++) {
                                    for (int j = 0; j < carteAterra.size(); j++) {
                                        if (carteAterra.get(j) % 10 == currentMove.get(i) % 10 && !mossa.contains(carteAterra.get(j))) {
                                            mossa.add(carteAterra.get(j));
                                            break;
                                        }
                                    }
                                }
                                for (int i = 0; i < tueCarteBackUp.size(); i++) {
                                    if (tueCarteBackUp.get(i) % 10 == mossaMultiplapossibile.get(0) % 10) {
                                        appoggio.add(tueCarteBackUp.get(i));
                                    }
                                }
                                if (appoggio.size() == 1) {
                                    mossa.add(appoggio.get(0));
                                } else {
                                    Collections.sort(appoggio);
                                    mossa.add(appoggio.get(0));
                                }
                                int possibileScopa = ipoteticomossapresa;
                                if (possibileScopa == 0) {
                                    possibileScopa = 10;
                                }
                                if (realPosition.equals("est")) {
                                    possibileMioLancioEST = mossa.get(mossa.size() - 1) % 10;
                                    possibileScopaNord = possibileScopa;
                                }
                                if (realPosition.equals("nord")) {
                                    possibileMioLancioNORD = mossa.get(mossa.size() - 1) % 10;
                                    possibileScopaOvest = possibileScopa;
                                }
                                if (realPosition.equals("ovest")) {
                                    possibileMioLancioOVEST = mossa.get(mossa.size() - 1) % 10;
                                    possibileScopaSud = possibileScopa;
                                }
                            }
                        }
                        return;
                    }
                }

            }
        } else {
            // Same steps as the branch above, for a table without the coin 7.
            verificoSeScartoOPrendo();
            if (tueCarte.size() == 0) {
                appoggio.clear();
                mossapossibile.clear();
                mossaMultiplapossibile.clear();
                verificoLeCombinazioniLasciandoScopa();
                if (mossapossibile.size() != 0) {
                    mossa.add(mossapossibile.get(0));

                    for (int j = 0; j < tueCarteBackUp.size(); j++) {
                        if (tueCarteBackUp.get(j) % 10 == mossapossibile.get(0) % 10) {
                            appoggio.add(tueCarteBackUp.get(j));
                        }
                    }

                    if (appoggio.size() == 1) {
                        mossa.add(appoggio.get(0));
                    } else {
                        Collections.sort(appoggio);
                        mossa.add(appoggio.get(0));
                    }

                } else if (mossaMultiplapossibile.size() != 0) {

                    appoggio.clear();
                    currentMove.clear();
                    findCardOfPossibleMove(mossaMultiplapossibile.get(0));
                    int tempCount = currentMove.size();


                    for (int i = 0; i < tempCount; i++) {
                        for (int j = 0; j < carteAterra.size(); j++) {
                            if (carteAterra.get(j) % 10 == currentMove.get(i) % 10 && !mossa.contains(carteAterra.get(j))) {
                                mossa.add(carteAterra.get(j));
                                break;
                            }
                        }
                    }



                    for (int j = 0; j < tueCarteBackUp.size(); j++) {
                        if (tueCarteBackUp.get(j) % 10 == mossaMultiplapossibile.get(0) % 10) {
                            appoggio.add(tueCarteBackUp.get(j));

                        }

                    }

                    if (appoggio.size() == 1) {
                        mossa.add(appoggio.get(0));

                    } else {
                        Collections.sort(appoggio);
                        mossa.add(appoggio.get(0));
                    }

                }

                int possibileScopa = ipoteticomossapresa;
                if (possibileScopa == 0) {
                    possibileScopa = 10;
                }
                if (realPosition.equals("est")) {
                    possibileMioLancioEST = mossa.get(mossa.size() - 1) % 10;
                    possibileScopaNord = possibileScopa;
                }
                if (realPosition.equals("nord")) {
                    possibileMioLancioNORD = mossa.get(mossa.size() - 1) % 10;
                    possibileScopaOvest = possibileScopa;
                }
                if (realPosition.equals("ovest")) {
                    possibileMioLancioOVEST = mossa.get(mossa.size() - 1) % 10;
                    possibileScopaSud = possibileScopa;
                }
                return;
            } else {
                arrayModuloDieci.clear();
                arraySenzarip.clear(); //array di valori che posso fare con le carte a terra
                arrayLancio.clear(); // array per il mio lancio
                prevarrayLancio.clear(); // array per il mio lancio da agentino
                arrayOccorrenze.clear(); // array di occorrenze
                arrayAppoggio.clear();
                arrayAppoggio1.clear();
                arrayAppoggio2.clear();
                arrayAppoggio3.clear();
                qualsiasiMiaCarta = false;
                daAppoggio = false;
                sceltaObbligata = false;
                faiMossaNino();
                if (pesoScarto == 10) {
                    mossa.clear();
                    mossa.add(arrayLancio.get(0));
                    return;
                } else {
                    mossapossibile.clear();
                    mossaMultiplapossibile.clear();
                    verificoLeCombinazioniLasciandoScopa();
                    if (mossapossibile.size() != 0) {
                        appoggio.clear();
                        mossa.add(mossapossibile.get(0));
                        if (pesoScarto >= mossapossibile.get(1)) {
                            mossa.clear();
                            mossa.add(arrayLancio.get(0));
                            return;

                        } else {
                            for (int i = 0; i < tueCarteBackUp.size(); i++) {
                                if (tueCarteBackUp.get(i) % 10 == mossapossibile.get(0) % 10) {
                                    appoggio.add(tueCarteBackUp.get(i));

                                }

                            }

                            if (appoggio.size() == 1) {
                                mossa.add(appoggio.get(0));

                            } else {
                                Collections.sort(appoggio);

                                mossa.add(appoggio.get(0));
                            }
                            int possibileScopa = ipoteticomossapresa;

                            if (possibileScopa == 0) {
                                possibileScopa = 10;
                            }
                            if (realPosition.equals("est")) {
                                possibileMioLancioEST = mossa.get(mossa.size() - 1) % 10;
                                possibileScopaNord = possibileScopa;
                            }
                            if (realPosition.equals("nord")) {
                                possibileMioLancioNORD = mossa.get(mossa.size() - 1) % 10;
                                possibileScopaOvest = possibileScopa;
                            }
                            if (realPosition.equals("ovest")) {
                                possibileMioLancioOVEST = mossa.get(mossa.size() - 1) % 10;
                                possibileScopaSud = possibileScopa;
                            }
                        }


                    } else if (mossaMultiplapossibile.size() != 0) {

                        appoggio.clear();
                        if (pesoScarto >= mossaMultiplapossibile.get(1)) {
                            mossa.clear();
                            mossa.add(arrayLancio.get(0));
                            return;
                        } else {
                            currentMove.clear();
                            findCardOfPossibleMove(mossaMultiplapossibile.get(0));
                            int tempCount = currentMove.size();


                            for (int i = 0; i < tempCount; i++) {
                                for (int j = 0; j < carteAterra.size(); j++) {
                                    if (carteAterra.get(j) % 10 == currentMove.get(i) % 10 && !mossa.contains(carteAterra.get(j))) {
                                        mossa.add(carteAterra.get(j));
                                        break;
                                    }
                                }
                            }
                            for (int i = 0; i < tueCarteBackUp.size(); i++) {
                                if (tueCarteBackUp.get(i) % 10 == mossaMultiplapossibile.get(0) % 10) {
                                    appoggio.add(tueCarteBackUp.get(i));

                                }

                            }

                            if (appoggio.size() == 1) {
                                mossa.add(appoggio.get(0));

                            } else {
                                Collections.sort(appoggio);
                                mossa.add(appoggio.get(0));
                            }

                            int possibileScopa = ipoteticomossapresa;
                            if (possibileScopa == 0) {
                                possibileScopa = 10;
                            }
                            if (realPosition.equals("est")) {
                                possibileMioLancioEST = mossa.get(mossa.size() - 1) % 10;
                                possibileScopaNord = possibileScopa;
                            }
                            if (realPosition.equals("nord")) {
                                possibileMioLancioNORD = mossa.get(mossa.size() - 1) % 10;
                                possibileScopaOvest = possibileScopa;
                            }
                            if (realPosition.equals("ovest")) {
                                possibileMioLancioOVEST = mossa.get(mossa.size() - 1) % 10;
                                possibileScopaSud = possibileScopa;
                            }

                        }
                    }
                }

            }
        }

    }

    /**
     * Sums the table values into sommacarteaterra and returns true when some hand value equals
     * that total, which captures the whole table. A total above 10 never matches, since hand
     * values are at most 10. For table values 3 and 4, a hand 7 gives true.
     */
    boolean verificoScopa() {
        int numerocarteaterra = carteAterra.size();
        sommacarteaterra = 0;
        for (int i = 0; i < numerocarteaterra; i++) {
            if (carteAterra.get(i) % 10 == 0) {
                sommacarteaterra += 10;
            } else {
                sommacarteaterra += (carteAterra.get(i) % 10);
            }
        }

        for (int x = 0; x < CarteInManoReali.size(); x++) {
            if (sommacarteaterra == CarteInManoReali.get(x)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for a capture that takes a coin. First, a direct capture where the table card or the
     * hand card is a coin. Next, a multiple capture whose sum equals a coin hand card's code,
     * written into mossa at once. Then, if coins lie on the table, the first 2-, 3- and 4-card
     * combination of each safe sum is checked for a coin, and the size found is recorded in
     * mossaconpresadorofattaconduetrequattrocarte. Later size checks overwrite earlier ones, so
     * the largest matching size is kept.
     */
    boolean verificoPresaCartaDoro() {
        int x;
        int y;
        int g;
        int h;
        boolean siono = false;
        boolean oroInMano = false;

        for (x = 0; x < possiblePrese.size(); x++) {
            for (y = 0; y < tueCarte.size(); y++) {
                // possiblePrese holds table codes, so a code of 10 or less is a coin table card;
                // either that or a coin hand card qualifies.
                if (possiblePrese.get(x) <= 10 || tueCarte.get(y) <= 10) {
                    if (tueCarte.get(y) % 10 == possiblePrese.get(x) % 10) {
                        return true;
                    }
                }
            }
        }

        for (int z = 0; z < possiblePreseMultiple.size(); z++) {
            for (y = 0; y < tueCarte.size(); y++) {
                if (tueCarte.get(y) <= 10) {
                    // A coin code equals its own value, so this code match means the coin card
                    // makes exactly that sum.
                    if (tueCarte.get(y) == possiblePreseMultiple.get(z)) {
                        currentMove.clear();
                        findCardOfPossibleMove(possiblePreseMultiple.get(z));
                        int tempCount = currentMove.size();

                        for (int i = 0; i < tempCount; i++) {
                            for (int j = 0; j < carteAterra.size(); j++) {
                                if (carteAterra.get(j) % 10 == currentMove.get(i) % 10 && !mossa.contains(carteAterra.get(j))) {
                                    mossa.add(carteAterra.get(j));
                                    break;
                                }
                            }
                        }

                        mossa.add(tueCarte.get(y));

                        return true;
                    }
                }
            }

        }

        // With no coin on the table, only a coin hand card equal to the sum could qualify, and the
        // loop above already handles that.
        if (carteDoroNelTavolo.size() == 0) {
            return false;
        } else {

            for (int d = 0; d < possiblePreseMultiple.size(); d++) {

                singoliValoriDatiDaUnaPossibleMove.clear();
                singoliValoriDatiDaUnaPossibleMoveTreCarte.clear();
                singoliValoriDatiDaUnaPossibleMoveQuattroCarte.clear();
                verificoLeCarteCheMiHannoFattoEffettuareUnaPresaMultipla(possiblePreseMultiple.get(d));

                // oroInMano marks that a coin hand card equals the sum; it then qualifies every
                // combination of that sum, whatever table cards it uses.
                for (g = 0; g < tueCarteBackUp.size(); g++) {
                    if (tueCarteBackUp.get(g) == possiblePreseMultiple.get(d)) {
                        oroInMano = true;
                    }
                }

                for (g = 0; g < singoliValoriDatiDaUnaPossibleMove.size(); g++) {
                    for (h = 0; h < carteDoroNelTavolo.size(); h++) {
                        if (singoliValoriDatiDaUnaPossibleMove.get(g) == carteDoroNelTavolo.get(h) || oroInMano) {
                            //presa di due carte con una carta oro sul tavolo o in mano
                            mossaconpresadorofattaconduetrequattrocarte = 2;
                            siono = true;
                        }
                    }
                }



                for (g = 0; g < singoliValoriDatiDaUnaPossibleMoveTreCarte.size(); g++) {
                    for (h = 0; h < carteDoroNelTavolo.size(); h++) {
                        if (singoliValoriDatiDaUnaPossibleMoveTreCarte.get(g) == carteDoroNelTavolo.get(h) || oroInMano) {
                            //presa di tre carte con una carta oro sul tavolo o in mano
                            mossaconpresadorofattaconduetrequattrocarte = 3;
                            siono = true;
                        }
                    }
                }



                for (g = 0; g < singoliValoriDatiDaUnaPossibleMoveQuattroCarte.size(); g++) {
                    for (h = 0; h < carteDoroNelTavolo.size(); h++) {
                        if (singoliValoriDatiDaUnaPossibleMoveQuattroCarte.get(g) == carteDoroNelTavolo.get(h) || oroInMano) {
                            //presa di quattro carte con una carta oro sul tavolo o in mano
                            mossaconpresadorofattaconduetrequattrocarte = 4;
                            siono = true;
                        }
                    }
                }
                // the next pass clears the lists that the flag refers to
                if (siono) {
                    break;
                }
            }

        }


        return siono;

    }

    /**
     * For a sum known to be reachable, records the first pair, first triple and first quadruple of
     * table cards that add up to it. Each list is filled only once thanks to the size checks;
     * callers clear the three lists first. Pairs are stored as codes, triples and quadruples as
     * values.
     */
    void verificoLeCarteCheMiHannoFattoEffettuareUnaPresaMultipla(int sum) {
        // non controllo mai con carte in mano perchè essendo sicuro della presa multipla controllo solo le carte a terra
        int numCardOnBoard = carteATerraReali.size();
        //in entrata so che la presa multipla con la sum è sicura da fare con le carte a terra anche scindendola
        //quindi vorrei controllare quali sono queste carte da singole per saperle mettere in ordine che mi piace

        for (int indexA = 0; indexA < (numCardOnBoard - 1); indexA++) {

            for (int indexB = (indexA + 1); indexB < numCardOnBoard; indexB++) {

                // The search extends to a third or fourth card only while the partial sum is below
                // the target.
                if ((carteATerraReali.get(indexA) + carteATerraReali.get(indexB)) == sum) {
                    if (singoliValoriDatiDaUnaPossibleMove.size() == 0) {
                        singoliValoriDatiDaUnaPossibleMove.add(carteAterra.get(indexA));
                        singoliValoriDatiDaUnaPossibleMove.add(carteAterra.get(indexB));
                    }
                } else if ((carteATerraReali.get(indexA) + carteATerraReali.get(indexB)) < sum) {
                    for (int indexC = (indexB + 1); indexC < numCardOnBoard; indexC++) {
                        if ((carteATerraReali.get(indexA) + carteATerraReali.get(indexB) + carteATerraReali.get(indexC)) == sum) {
                            if (singoliValoriDatiDaUnaPossibleMoveTreCarte.size() == 0) {
                                singoliValoriDatiDaUnaPossibleMoveTreCarte.add(carteATerraReali.get(indexA));
                                singoliValoriDatiDaUnaPossibleMoveTreCarte.add(carteATerraReali.get(indexB));
                                singoliValoriDatiDaUnaPossibleMoveTreCarte.add(carteATerraReali.get(indexC));
                            }


                        }

                        else if (carteATerraReali.get(indexA) + carteATerraReali.get(indexB) < sum) {
                            for (int indexD = (indexC + 1); indexD < numCardOnBoard; indexD++) {
                                if ((carteATerraReali.get(indexA) + carteATerraReali.get(indexB) + carteATerraReali.get(indexC) + carteATerraReali.get(indexD)) == sum) {
                                    if (singoliValoriDatiDaUnaPossibleMoveQuattroCarte.size() == 0) {
                                        singoliValoriDatiDaUnaPossibleMoveQuattroCarte.add(carteATerraReali.get(indexA));
                                        singoliValoriDatiDaUnaPossibleMoveQuattroCarte.add(carteATerraReali.get(indexB));
                                        singoliValoriDatiDaUnaPossibleMoveQuattroCarte.add(carteATerraReali.get(indexC));
                                        singoliValoriDatiDaUnaPossibleMoveQuattroCarte.add(carteATerraReali.get(indexD));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes every table card, then the first hand card whose value has the same remainder mod 10
     * as the table total, so a total of 10 finds a hand card ending in 0. For table [12, 5] and
     * hand [27] the move is [12, 5, 27]. valutaMossa has already emptied mossa.
     */
    List<Integer> prendoSeFaccioScopa() {
        int j;
        int x;
        int sommacarteperscopa = 0;
        for (x = 0; x < carteAterra.size(); x++) {
            mossa.add(carteAterra.get(x));
            sommacarteperscopa += carteATerraReali.get(x);
        }

        for (j = 0; j < tueCarte.size(); j++) {
            if ((tueCarte.get(j) % 10) == (sommacarteperscopa % 10)) {
                mossa.add(tueCarte.get(j));
                return mossa;
            }
        }

        return mossa;
    }

    /**
     * Returns mossa as verificoSePossoPrendereUnSette left it; the capture is built there.
     */
    List<Integer> prendoUnSetteQualunque() {
        return mossa;
    }

    /**
     * Fallback capture with no special card targeted. It takes the first multiple capture, else
     * the first direct one. One table card of each value is added.
     */
    List<Integer> prendoUnaCartaACaso() {
        //prima la presa multipla, poi quella diretta
        int tempCount;

        // Cleared because a check that failed before this call can leave table cards in mossa.
        mossa.clear();
        if (possiblePreseMultiple.size() != 0) {

            currentMove.clear();
            findCardOfPossibleMove(possiblePreseMultiple.get(0));
            tempCount = currentMove.size();

            for (int l = 0; l < tempCount; l++) {
                for (int c = 0; c < carteAterra.size(); c++) {
                    if (currentMove.get(l) % 10 == carteAterra.get(c) % 10 && !mossa.contains(carteAterra.get(c))) {
                        mossa.add(carteAterra.get(c));
                        break;
                    }
                }
            }


            // The hand card is the first one whose value matches the sum; a 10-valued card matches
            // a sum of 10 through % 10.
            for (int z = 0; z < tueCarte.size(); z++) {
                if (tueCarte.get(z) % 10 == possiblePreseMultiple.get(0) % 10) {
                    mossa.add(tueCarte.get(z));
                    return mossa;
                }
            }
        }

        if (possiblePrese.size() != 0) {
            for (int y = 0; y < tueCarte.size(); y++) {
                if (possiblePrese.get(0) % 10 == tueCarte.get(y) % 10) {
                    for (int l = 0; l < carteAterra.size(); l++) {
                        if (carteAterra.get(l) % 10 == possiblePrese.get(0) % 10) {
                            mossa.add(carteAterra.get(l));
                            break;
                        }
                    }
                    mossa.add(tueCarte.get(y));
                    return mossa;
                }
            }

        }
        return mossa;
    }

    /**
     * Returns mossa as verificoPresaSetteOro left it; the capture is built there.
     */
    List<Integer> prendoIlSetteOro() {
        return mossa;
    }

    /**
     * Sorts every capture into safe or sweep-risk lists. Each hand value is compared with each
     * table value (direct) and each combination sum (multiple). If what stays on the table,
     * sommacarteaterra minus the captured value, exceeds 10, the capture is safe; otherwise it is
     * sweep-risk. Sums equal to a table value are then dropped. A sweep-risk capture moves to the
     * safe lists when every copy of the remaining total's value is visible, or when that total is
     * a recorded per-seat total. Needs sommacarteaterra from verificoScopa.
     */
    boolean verificoPresaEvitandoDiLasciareScopa() {
        // Refills possibleMoves, which valutaMossa cleared, with the table sums.
        calculatePossibleMoves();

        int x;
        int i;

        int j;
        int sommacarteonboardbackup;

        int y;
        boolean siono = false;
        int sommacarteonboard = 0;
        for (i = 0; i < CarteInManoReali.size(); i++) {

            for (x = 0; x < carteATerraReali.size(); x++) {

                int localsomma = sommacarteaterra;
                if (CarteInManoReali.get(i) == carteATerraReali.get(x)) {
                    //presa diretta: se quello che resta a terra non supera dieci la presa lascia la scopa
                    localsomma = localsomma - carteATerraReali.get(x);

                    // With table values 3, 4 and 6 (total 13), a hand 6 taking the 6 leaves 7, so
                    // that capture lands in the sweep-risk list.
                    if (localsomma <= 10) {
                        possibiliPreseLasciandoScopa.add(carteAterra.get(x));
                    }
                    if (localsomma > 10) {
                        possiblePrese.add(carteAterra.get(x));
                        siono = true;
                    }
                }
            }
            for (y = 0; y < possibleMoves.size(); y++) {
                int localsomma = sommacarteaterra;
                if (CarteInManoReali.get(i) == possibleMoves.get(y)) {
                    localsomma = localsomma - possibleMoves.get(y);
                    if (localsomma <= 10) {
                        possibiliPreseMultipleLasciandoScopa.add(possibleMoves.get(y));
                        // A sum equal to a single table card can only be taken directly, so it is
                        // removed from the multiple sweep-risk list at once.
                        verificoSeEsistePresaDirettaLasciandoScopa();
                    }
                    if (localsomma > 10) {
                        possiblePreseMultiple.add(possibleMoves.get(y));

                        siono = true;
                    }

                }
            }
        }

        if (siono) {
            // Safe multiple sums that equal a table value are removed; that value already appears
            // among the direct captures.
            verificoSeEsistePresaDiretta();
        }

        for (j = 0; j < carteATerraReali.size(); j++) {
            sommacarteonboard += carteATerraReali.get(j);
        }

        sommacarteonboardbackup = sommacarteonboard;

        List<Integer> possibiliPreseLasciandoScopaBackupIndici = new ArrayList<>();
        List<Integer> possibiliPreseMultipleLasciandoScopaBackupIndici = new ArrayList<>();

        rightNOprese.clear();

        if (realPosition.equals("est")) {
            rightNOprese.addAll(rightNOpreseNord);
        } else if (realPosition.equals("nord")) {
            rightNOprese.addAll(rightNOpreseOvest);
        } else if (realPosition.equals("ovest")) {
            rightNOprese.addAll(rightNOpreseSud);
        }

        // Each candidate is tested against the table total minus its own value, and the total is
        // restored afterwards, so the tests do not affect each other.
        for (int h = 0; h < possibiliPreseLasciandoScopa.size(); h++) {
            if (possibiliPreseLasciandoScopa.get(h) % 10 == 0) {
                sommacarteonboard -= 10;
            } else {
                sommacarteonboard -= possibiliPreseLasciandoScopa.get(h) % 10;
            }
            int occorrenze = verificoCheAncheLasciandoAterraUnValoreMinorediDieciNonLascioScopa(sommacarteonboard);

            // Four visible copies of the remaining total's value mean no unseen card can sweep it.
            if (occorrenze == 4) {
                siono = true;
                possiblePrese.add(possibiliPreseLasciandoScopa.get(h));
                possibiliPreseLasciandoScopaBackupIndici.add(h);
            } else {
                for (int k = 0; k < rightNOprese.size(); k++) {
                    if (rightNOprese.get(k) == sommacarteonboard) {
                        siono = true;

                        possiblePrese.add(possibiliPreseLasciandoScopa.get(h));
                        possibiliPreseLasciandoScopaBackupIndici.add(h);
                        break;

                    }
                }
            }
            sommacarteonboard = sommacarteonboardbackup;
        }

        // Indices are removed from last to first so the earlier ones stay valid. The (int) cast
        // selects the index overload of remove rather than removing an equal Integer value.
        for (int k = possibiliPreseLasciandoScopaBackupIndici.size() - 1; k >= 0; k--) {
            possibiliPreseLasciandoScopa.remove((int) possibiliPreseLasciandoScopaBackupIndici.get(k));
        }


        for (int g = 0; g < possibiliPreseMultipleLasciandoScopa.size(); g++) {
            if (possibiliPreseMultipleLasciandoScopa.get(g) % 10 == 0) {
                sommacarteonboard -= 10;
            } else {
                sommacarteonboard -= possibiliPreseMultipleLasciandoScopa.get(g) % 10;
            }
            int occorrenze = verificoCheAncheLasciandoAterraUnValoreMinorediDieciNonLascioScopa(sommacarteonboard);

            if (occorrenze == 4) {
                siono = true;
                possiblePreseMultiple.add(possibiliPreseMultipleLasciandoScopa.get(g));
                possibiliPreseMultipleLasciandoScopaBackupIndici.add(g);

            } else {
                for (int k = 0; k < rightNOprese.size(); k++) {
                    if (rightNOprese.get(k) == sommacarteonboard) {
                        siono = true;
                        possiblePreseMultiple.add(possibiliPreseMultipleLasciandoScopa.get(g));
                        possibiliPreseMultipleLasciandoScopaBackupIndici.add(g);
                        break;
                    }
                }
            }
            sommacarteonboard = sommacarteonboardbackup;
        }
        for (int v = possibiliPreseMultipleLasciandoScopaBackupIndici.size() - 1; v >= 0; v--) {
            possibiliPreseMultipleLasciandoScopa.remove((int) possibiliPreseMultipleLasciandoScopaBackupIndici.get(v));
        }

        return siono;
    }

    /**
     * Checks the table first, so setteoroaterra ends true when the coin 7 is on the table and
     * false when it is only in hand. Returns false when the coin 7 is in neither.
     */
    boolean verificoSetteOroNelleMieCarteeNelTavolo() {
        for (int x = 0; x < carteAterra.size(); x++) {
            if (carteAterra.get(x) == 7) {

                setteoroaterra = true;
                return true;
            }
        }

        for (int y = 0; y < tueCarte.size(); y++) {
            if (tueCarte.get(y) == 7) {

                setteoroaterra = false;
                return true;
            }
        }

        return false;
    }

    /**
     * Removes from tueCarte every card whose value matches a multiple sweep-risk sum, then every
     * card whose value matches a direct sweep-risk table card. The work is done on a copy so the
     * loop indices over tueCarte stay fixed; remove with an Integer deletes by value, not by
     * index. For hand [6, 18] with a sweep-risk direct capture of a 6, tueCarte becomes [18].
     */
    void verificoSeScartoOPrendo() {
        int y, h, z, l;
        int tempCount;
        List<Integer> tempTueCarte;

        tempCount = tueCarte.size();
        tempTueCarte = new ArrayList<>();
        tempTueCarte.addAll(tueCarte);

        for (y = 0; y < tempCount; y++) {
            for (h = 0; h < possibiliPreseMultipleLasciandoScopa.size(); h++) {
                if (tueCarte.get(y) % 10 == possibiliPreseMultipleLasciandoScopa.get(h) % 10) {
                    if (tempTueCarte.contains(tueCarte.get(y))) {
                        tempTueCarte.remove(tueCarte.get(y));
                    }

                }

            }

        }

        // tueCarte is replaced between the two passes, so the second pass indexes the already
        // reduced hand.
        tueCarte.clear();
        tueCarte.addAll(tempTueCarte);

        tempCount = tueCarte.size();
        for (z = 0; z < tempCount; z++) {
            for (l = 0; l < possibiliPreseLasciandoScopa.size(); l++) {
                if (tueCarte.get(z) % 10 == possibiliPreseLasciandoScopa.get(l) % 10) {
                    if (tempTueCarte.contains(tueCarte.get(z))) {
                        tempTueCarte.remove(tueCarte.get(z));
                    }
                }

            }

        }
        tueCarte.clear();
        tueCarte.addAll(tempTueCarte);


    }

    /**
     * Counts the visible cards whose value matches the given total: both captured piles, tueCarte
     * and the table. A total of 10 is turned into 0 so it matches codes ending in 0. A result of 4
     * means every copy is visible. It reads tueCarte, so cards already removed by
     * verificoSeScartoOPrendo are not counted.
     */
    int verificoCheAncheLasciandoAterraUnValoreMinorediDieciNonLascioScopa(int sommacarteneltavolo) {

        int valorida1a4 = 0;
        if (sommacarteneltavolo == 10) {
            sommacarteneltavolo = 0;
        }

        for (int h = 0; h < preseNostre.size(); h++) {
            if (preseNostre.get(h) % 10 == sommacarteneltavolo) {
                valorida1a4++;
            }
        }

        for (int l = 0; l < preseAltri.size(); l++) {
            if (preseAltri.get(l) % 10 == sommacarteneltavolo) {
                valorida1a4++;
            }
        }


        int p;
        int f;
        for (p = 0; p < tueCarte.size(); p++) {
            if (tueCarte.get(p) % 10 == sommacarteneltavolo) {
                valorida1a4++;
            }

        }

        for (f = 0; f < carteATerraReali.size(); f++) {
            if (carteATerraReali.get(f) % 10 == sommacarteneltavolo) {
                valorida1a4++;
            }

        }

        return valorida1a4;
    }

    /**
     * Builds a coin capture in three tries. First, a direct capture of a coin table card (1 to 10)
     * by a hand card of that value. Second, a direct capture made by a coin hand card. Third, the
     * combination marked by mossaconpresadorofattaconduetrequattrocarte, with a matching hand
     * card. In each try a non-empty mossa is returned unchanged, so a capture already written by
     * verificoPresaCartaDoro is kept; otherwise mossa is replaced by the new move.
     */
    List<Integer> prendoUnaCartaOroDiversoDaSette() {

        int y;
        int x;
        int sommacarteperpresa;
        List<Integer> mossacartaoro = new ArrayList<>();

        mossacartaoro.clear();

        for (y = 0; y < possiblePrese.size(); y++) {
            if (possiblePrese.get(y) < 11) {
                mossacartaoro.add(possiblePrese.get(y));
                for (int z = 0; z < tueCarte.size(); z++) {
                    // A coin table card coded 10 has value 10, so the hand card must end in 0.
                    if (tueCarte.get(z) % 10 == 0 && 10 == possiblePrese.get(y)) {
                        mossacartaoro.add(tueCarte.get(z));
                        if (mossa.size() != 0) {
                            return mossa;
                        } else {
                            mossa.clear();
                            mossa.addAll(mossacartaoro);
                            return mossa;
                        }
                    } else if (tueCarte.get(z) % 10 == possiblePrese.get(y)) {
                        mossacartaoro.add(tueCarte.get(z));

                        if (mossa.size() != 0) {

                            return mossa;
                        } else {
                            mossa.clear();
                            mossa.addAll(mossacartaoro);
                            return mossa;
                        }
                    }

                }

            }
        }


        for (x = 0; x < tueCarte.size(); x++) {
            if (tueCarte.get(x) < 11) {
                for (y = 0; y < possiblePrese.size(); y++) {
                    if (possiblePrese.get(y) % 10 == 0 && tueCarte.get(x) == 10) {
                        mossacartaoro.add(possiblePrese.get(y));
                        mossacartaoro.add(tueCarte.get(x));

                        if (mossa.size() != 0) {

                            return mossa;
                        } else {
                            mossa.clear();
                            mossa.addAll(mossacartaoro);
                            return mossa;
                        }

                    } else if (tueCarte.get(x) == possiblePrese.get(y) % 10) {
                        mossacartaoro.add(possiblePrese.get(y));
                        mossacartaoro.add(tueCarte.get(x));
                        if (mossa.size() != 0) {

                            return mossa;
                        } else {
                            mossa.clear();
                            mossa.addAll(mossacartaoro);
                            return mossa;
                        }

                    }
                }
            }
        }

        // The recorded size selects which combination list is read; its table cards are taken one
        // code each, then a hand card matching the total.
        if (mossaconpresadorofattaconduetrequattrocarte == 2) {
            // The pair holds codes, but a code and its value agree mod 10, so comparing the code
            // sum mod 10 with the hand card gives the same result: 13 + 14 = 27 matches a hand 7.
            sommacarteperpresa = singoliValoriDatiDaUnaPossibleMove.get(0) + singoliValoriDatiDaUnaPossibleMove.get(1);

            for (x = 0; x < singoliValoriDatiDaUnaPossibleMove.size(); x++) {
                for (y = 0; y < carteAterra.size(); y++) {
                    if (carteAterra.get(y) % 10 == singoliValoriDatiDaUnaPossibleMove.get(x) % 10 && !mossacartaoro.contains(carteAterra.get(y))) {
                        mossacartaoro.add(carteAterra.get(y));
                        break;
                    }
                }
            }
            for (int i = 0; i < tueCarte.size(); i++) {
                if (tueCarte.get(i) % 10 == sommacarteperpresa % 10) {
                    mossacartaoro.add(tueCarte.get(i));
                    if (mossa.size() != 0) {

                        return mossa;
                    } else {
                        mossa.clear();
                        mossa.addAll(mossacartaoro);
                        return mossa;
                    }
                }
            }
        } else if (mossaconpresadorofattaconduetrequattrocarte == 3) {
            sommacarteperpresa = singoliValoriDatiDaUnaPossibleMoveTreCarte.get(0) + singoliValoriDatiDaUnaPossibleMoveTreCarte.get(1) + singoliValoriDatiDaUnaPossibleMoveTreCarte.get(2);

            for (x = 0; x < singoliValoriDatiDaUnaPossibleMoveTreCarte.size(); x++) {
                for (y = 0; y < carteAterra.size(); y++) {
                    if (carteAterra.get(y) % 10 == singoliValoriDatiDaUnaPossibleMoveTreCarte.get(x) % 10 && !mossacartaoro.contains(carteAterra.get(y))) {
                        mossacartaoro.add(carteAterra.get(y));
                        break;
                    }
                }
            }
            for (int i = 0; i < tueCarte.size(); i++) {
                if (tueCarte.get(i) % 10 == sommacarteperpresa % 10) {
                    mossacartaoro.add(tueCarte.get(i));

                    if (mossa.size() != 0) {

                        return mossa;
                    } else {
                        mossa.clear();
                        mossa.addAll(mossacartaoro);
                        return mossa;
                    }
                }
            }
        } else if (mossaconpresadorofattaconduetrequattrocarte == 4) {
            sommacarteperpresa = singoliValoriDatiDaUnaPossibleMoveQuattroCarte.get(0) + singoliValoriDatiDaUnaPossibleMoveQuattroCarte.get(1) + singoliValoriDatiDaUnaPossibleMoveQuattroCarte.get(2) + singoliValoriDatiDaUnaPossibleMoveQuattroCarte.get(3);

            for (x = 0; x < singoliValoriDatiDaUnaPossibleMoveQuattroCarte.size(); x++) {
                for (y = 0; y < carteAterra.size(); y++) {
                    if (carteAterra.get(y) % 10 == singoliValoriDatiDaUnaPossibleMoveQuattroCarte.get(x) % 10 && !mossacartaoro.contains(carteAterra.get(y))) {
                        mossacartaoro.add(carteAterra.get(y));
                        break;
                    }
                }
            }
            for (int i = 0; i < tueCarte.size(); i++) {
                if (tueCarte.get(i) % 10 == sommacarteperpresa % 10) {
                    mossacartaoro.add(tueCarte.get(i));

                    if (mossa.size() != 0) {

                        return mossa;
                    } else {
                        mossa.clear();
                        mossa.addAll(mossacartaoro);
                        return mossa;
                    }
                }
            }
        }
        return mossa;
    }

    /**
     * Sets setteoroaterra only on a true result; a false result leaves the flag as valutaMossa
     * reset it.
     */
    boolean verificoSetteOroSulTavolo() {
        int x;
        for (x = 0; x < carteAterra.size(); x++) {
            if (carteAterra.get(x) == 7) {
                setteoroaterra = true;

                return true;
            }
        }

        return false;
    }

    /**
     * Tries three ways to take a 7 and writes the move into mossa. First, a hand 7 takes a table 7
     * directly. Second, a hand 7 takes a combination of 7. Third, it captures an 8, 9 or 10 made
     * of a table 7 plus other cards. A 7 in possiblePrese implies a hand 7, because entries are
     * added only for matching hand values.
     */
    boolean verificoSePossoPrendereUnSette() {

        int j;
        int k;
        int p;
        int h;
        int e;
        int u;

        int tempCount;

        for (j = 0; j < possiblePrese.size(); j++) {
            if (possiblePrese.get(j) % 10 == 7) {
                for (e = 0; e < carteAterra.size(); e++) {
                    if (carteAterra.get(e) % 10 == 7) {
                        mossa.add(carteAterra.get(e));
                        break;
                    }
                }

                for (h = 0; h < tueCarte.size(); h++) {
                    if (tueCarte.get(h) % 10 == 7) {
                        mossa.add(tueCarte.get(h));
                        return true;
                    }
                }
            }
        }

        for (k = 0; k < tueCarte.size(); k++) {
            if (tueCarte.get(k) % 10 == 7) {

                for (p = 0; p < possiblePreseMultiple.size(); p++) {
                    if (possiblePreseMultiple.get(p) == 7) {

                        currentMove.clear();
                        findCardOfPossibleMove(possiblePreseMultiple.get(p));
                        tempCount = currentMove.size();

                        for (u = 0; u < carteAterra.size(); u++) {

                            for (e = 0; e < tempCount; e++) {
                                if (carteAterra.get(u) % 10 == currentMove.get(e) % 10) {
                                    mossa.add(carteAterra.get(u));
                                    // each value of the combination takes one table card
                                    currentMove.set(e, -1);
                                    break;
                                }
                            }
                        }


                        mossa.add(tueCarte.get(k));
                        if (mossa.size() != 0) {
                            return true;
                        }
                    }
                }
            }
        }
        //non ho carte di sette da prendere direttamente: cerco una combinazione sul tavolo che permetta di prendere un sette
        if (possibleMovescolsette.isEmpty()) {
            // Builds possibleMovescolsette and mossaCheSicuramentePossoFareColSette only if an
            // earlier call this turn has not already done so.
            verificoSeLePossibleMovesSonoCombinazioniFattaColSette();
        }

        // Used only when nothing above has written to mossa.
        if (mossaCheSicuramentePossoFareColSette.size() != 0 && mossa.size() == 0) {

            // somma is the part of the target that is not the 7: for instance 2 when the target is
            // 9, or 3 when it is 10.
            int somma = mossaCheSicuramentePossoFareColSette.get(0);
            somma -= 7;
            int sette = 7;

            for (int j2 = 0; j2 < carteAterra.size(); j2++) {
                if (carteAterra.get(j2) % 10 == sette || carteAterra.get(j2) % 10 == somma) {
                    mossa.add(carteAterra.get(j2));
                    // one table card of each of the two values
                    if (carteAterra.get(j2) % 10 == sette) {
                        sette = -1;
                    } else {
                        somma = -1;
                    }
                }
            }
            //senza il tre a terra il dieci si fa col sette, l'asso e il due
            if (somma == 3) {
                for (int v = 1; v <= 2; v++) {
                    for (int j2 = 0; j2 < carteAterra.size(); j2++) {
                        if (carteAterra.get(j2) % 10 == v) {
                            mossa.add(carteAterra.get(j2));
                            break;
                        }
                    }
                }
            }

            for (int k2 = 0; k2 < tueCarte.size(); k2++) {
                if (tueCarte.get(k2) % 10 == mossaCheSicuramentePossoFareColSette.get(0) % 10) {
                    mossa.add(tueCarte.get(k2));
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds a capture of the coin 7 (encoded 7). With it on the table, any 7 takes it, or 8/9/10
     * takes it together with an ace, 2 or 3 (or an ace and a 2). Otherwise the coin 7 in hand
     * takes a table 7 or a 7-sum combination.
     */
    boolean verificoPresaSetteOro() {
        int x;
        int y;
        int z;
        int h;
        int g;
        List<Integer> mossa7 = new ArrayList<>();
        int u;

        int tempCount;
        // The 8, 9 and 10 totals built with a table 7 are computed only if not already present.
        if (possibleMovescolsette.isEmpty()) {
            verificoSeLePossibleMovesSonoCombinazioniFattaColSette();
        }
        if (setteoroaterra) {
            x = 0;
            while (x < tueCarte.size()) {
                // Any 7 in hand takes the coin 7 directly, so mossa becomes [7, that card] and the
                // flag is cleared.
                if (tueCarte.get(x) == 7 || tueCarte.get(x) == 17 || tueCarte.get(x) == 27 || tueCarte.get(x) == 37) {
                    mossa7.add(7);
                    mossa7.add(tueCarte.get(x));
                    setteoroaterra = false;
                    mossa.clear();
                    mossa.addAll(mossa7);
                    mossa7.clear();
                    return true;
                }
                x++;
            }


            //vedo se posso scommettere il proprio sette dove e' l'asso o il due
            for (y = 0; y < mossaCheSicuramentePossoFareColSette.size(); y++) {
                // A target above 7 joins the coin 7 with small table cards; the hand card must
                // have the same value as the target.
                if (mossaCheSicuramentePossoFareColSette.get(y) > 7) {
                    for (z = 0; z < CarteInManoReali.size(); z++) {
                        if (CarteInManoReali.get(z) > 7) {
                            if (CarteInManoReali.get(z) == mossaCheSicuramentePossoFareColSette.get(y)) {
                                //con il 9 in mano prendo il sette oro insieme al due a terra
                                if (CarteInManoReali.get(z) == 9) {
                                    mossa7.add(7);
                                    for (h = 0; h < carteAterra.size(); h++) {
                                        if (carteAterra.get(h) % 10 == 2) {
                                            mossa7.add(carteAterra.get(h));
                                            break;
                                        }
                                    }
                                    for (g = 0; g < tueCarte.size(); g++) {
                                        if (tueCarte.get(g) % 10 == 9) {
                                            mossa7.add(tueCarte.get(g));
                                            break;
                                        }
                                    }
                                }

                                //con l'8 in mano prendo il sette oro insieme all'asso a terra
                                else if (CarteInManoReali.get(z) == 8) {
                                    mossa7.add(7);
                                    for (h = 0; h < carteAterra.size(); h++) {
                                        if (carteAterra.get(h) % 10 == 1) {
                                            mossa7.add(carteAterra.get(h));
                                            break;
                                        }
                                    }
                                    for (g = 0; g < tueCarte.size(); g++) {
                                        if (tueCarte.get(g) % 10 == 8) {
                                            mossa7.add(tueCarte.get(g));
                                            break;
                                        }
                                    }
                                }

                                //con il 10 in mano prendo il sette oro insieme al tre a terra
                                else if (CarteInManoReali.get(z) == 10) {
                                    mossa7.add(7);
                                    for (h = 0; h < carteAterra.size(); h++) {
                                        if (carteAterra.get(h) % 10 == 3) {
                                            mossa7.add(carteAterra.get(h));
                                            break;
                                        }
                                    }
                                    //senza il tre a terra il dieci si fa col sette oro, l'asso e il due
                                    if (mossa7.size() == 1) {
                                        for (int v = 1; v <= 2; v++) {
                                            for (h = 0; h < carteAterra.size(); h++) {
                                                if (carteAterra.get(h) % 10 == v) {
                                                    mossa7.add(carteAterra.get(h));
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    for (g = 0; g < tueCarte.size(); g++) {
                                        if (tueCarte.get(g) % 10 == 0) {
                                            mossa7.add(tueCarte.get(g));
                                            break;
                                        }
                                    }
                                }

                                mossa.clear();
                                mossa.addAll(mossa7);
                                mossa7.clear();
                                return true;
                            }
                        }
                    }
                }
            }
        } else {

            // Without the coin 7 on the table, it is the card in hand. It takes a non-coin table 7
            // first, otherwise the first multiple capture of 7.
            for (u = 0; u < carteAterra.size(); u++) {
                if (carteAterra.get(u) == 17 || carteAterra.get(u) == 27 || carteAterra.get(u) == 37) {
                    mossa7.add(carteAterra.get(u));
                    mossa7.add(7);
                    mossa.clear();
                    mossa.addAll(mossa7);
                    mossa7.clear();
                    return true;
                }
            }


            for (u = 0; u < possiblePreseMultiple.size(); u++) {
                if (possiblePreseMultiple.get(u) == 7) {
                    currentMove.clear();
                    findCardOfPossibleMove(7);
                    tempCount = currentMove.size();


                    for (h = 0; h < tempCount; h++) {
                        for (int j = 0; j < carteAterra.size(); j++) {
                            if (carteAterra.get(j) % 10 == currentMove.get(h) % 10 && !mossa7.contains(carteAterra.get(j))) {
                                mossa7.add(carteAterra.get(j));
                                break;
                            }
                        }
                    }

                    mossa7.add(7);
                    mossa.clear();
                    mossa.addAll(mossa7);
                    mossa7.clear();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Weighs each sweep-risk capture by how safe its remaining table is. The weight starts from
     * the count of visible cards of the remaining total's value. It subtracts 14 when a lone 7
     * remains. When the remaining total is 7 it subtracts 12 if a coin stays and 11 otherwise. In
     * other cases it subtracts 5 and adds one per coin left, or subtracts 6 when none stays. The
     * first direct capture with the highest weight is returned as [code, weight] in
     * mossapossibile, or else the first multiple one as [sum, weight] in mossaMultiplapossibile.
     * ipoteticomossapresa is set to the table total left.
     */
    List<Integer> verificoLeCombinazioniLasciandoScopa() {

        int j;
        int sommacarteonboard = 0;
        int sommacarteonboardbackup;
        List<Integer> carteaterraappoggio = new ArrayList<>();
        int occorrenze;
        List<Integer> possibiliPreseConPeso = new ArrayList<>();
        List<Integer> possibiliPreseMultipleConPeso = new ArrayList<>();
        List<Integer> arrayconipesi = new ArrayList<>();
        possibiliPreseConPeso.clear();
        possibiliPreseMultipleConPeso.clear();
        arrayconipesi.clear();

        // Both fields are replaced with new lists, so any list obtained from them before this call
        // is no longer the field.
        mossapossibile = new ArrayList<>();
        mossaMultiplapossibile = new ArrayList<>();


        int l, carteoroaterra, h, g, q;
        int peso;

        for (j = 0; j < carteATerraReali.size(); j++) {
            sommacarteonboard += carteATerraReali.get(j);
        }

        sommacarteonboardbackup = sommacarteonboard;




        for (h = 0; h < possibiliPreseLasciandoScopa.size(); h++) {
            carteaterraappoggio.clear();

            carteaterraappoggio.addAll(carteAterra);
            if (possibiliPreseLasciandoScopa.get(h) % 10 == 0) {
                sommacarteonboard -= 10;
            } else {
                sommacarteonboard -= possibiliPreseLasciandoScopa.get(h) % 10;
            }

            occorrenze = verificoCheAncheLasciandoAterraUnValoreMinorediDieciNonLascioScopa(sommacarteonboard);


            // remove(l) with an int uses the index overload: the captured card leaves the copy by
            // position, and the copy has the same order as carteAterra.
            for (l = 0; l < carteAterra.size(); l++) {
                if (carteAterra.get(l) == possibiliPreseLasciandoScopa.get(h)) {
                    carteaterraappoggio.remove(l);
                }
            }


            //questa lista contiene le carte a terra rimaste dopo la presa


            if (carteaterraappoggio.size() == 1 && carteaterraappoggio.get(0) % 10 == 7) {
                possibiliPreseConPeso.add(possibiliPreseLasciandoScopa.get(h));
                peso = (occorrenze - 14);
                possibiliPreseConPeso.add(peso);
                arrayconipesi.add(peso);

            } else if (sommacarteonboard == 7 && (carteaterraappoggio.size() > 1)) {

                carteoroaterra = 0;
                for (j = 0; j < carteaterraappoggio.size(); j++) {
                    if (carteaterraappoggio.get(j) <= 10) {
                        carteoroaterra++;
                    }

                }

                if (carteoroaterra != 0) {

                    possibiliPreseConPeso.add(possibiliPreseLasciandoScopa.get(h));
                    peso = (occorrenze - 12);
                    possibiliPreseConPeso.add(peso);
                    arrayconipesi.add(peso);

                } else {

                    possibiliPreseConPeso.add(possibiliPreseLasciandoScopa.get(h));
                    peso = (occorrenze - 11);
                    possibiliPreseConPeso.add(peso);
                    arrayconipesi.add(peso);

                }
            } else {
                carteoroaterra = 0;
                for (j = 0; j < carteaterraappoggio.size(); j++) {
                    if (carteaterraappoggio.get(j) <= 10) {
                        carteoroaterra++;
                    }

                }

                // When the captured card is itself a coin, one more is taken off the count.
                // Example: 2 visible copies, one coin left, non-coin captured gives 2 - 5 + 1 =
                // -2.
                if (carteoroaterra != 0) {
                    possibiliPreseConPeso.add(possibiliPreseLasciandoScopa.get(h));
                    if(possibiliPreseLasciandoScopa.get(h) <= 10){
                        carteoroaterra--;
                    }

                    peso = (occorrenze - 5 + carteoroaterra);
                    possibiliPreseConPeso.add(peso);
                    arrayconipesi.add(peso);

                } else {

                    possibiliPreseConPeso.add(possibiliPreseLasciandoScopa.get(h));
                    peso = occorrenze - 6;
                    possibiliPreseConPeso.add(peso);
                    arrayconipesi.add(peso);
                }

            }

            sommacarteonboard = sommacarteonboardbackup;
        }


        for (g = 0; g < possibiliPreseMultipleLasciandoScopa.size(); g++) {
            carteaterraappoggio.clear();

            carteaterraappoggio.addAll(carteAterra);
            if (possibiliPreseMultipleLasciandoScopa.get(g) % 10 == 0) {
                sommacarteonboard -= 10;
            } else {
                sommacarteonboard -= possibiliPreseMultipleLasciandoScopa.get(g) % 10;
            }

            occorrenze = verificoCheAncheLasciandoAterraUnValoreMinorediDieciNonLascioScopa(sommacarteonboard);

            currentMove.clear();
            // findCardOfPossibleMove clears mossa when it finds the combination.
            findCardOfPossibleMove(possibiliPreseMultipleLasciandoScopa.get(g));
            for (q = 0; q < currentMove.size(); q++) {
                for (l = 0; l < carteAterra.size(); l++) {
                    if (currentMove.get(q) == carteAterra.get(l) % 10 && carteaterraappoggio.contains(carteAterra.get(l))) {
                        // Here remove gets an Integer, so the element equal to that code is
                        // removed, not an index; break takes one table card per combination value.
                        carteaterraappoggio.remove(carteAterra.get(l));
                        break;
                    }
                }
            }

            if (carteaterraappoggio.size() == 1 && carteaterraappoggio.get(0) % 10 == 7) {

                if (carteaterraappoggio.get(0) == 7) {
                    possibiliPreseMultipleConPeso.add(possibiliPreseMultipleLasciandoScopa.get(g));
                    peso = (occorrenze - 14);
                    possibiliPreseMultipleConPeso.add(peso);
                    arrayconipesi.add(peso);




                } else {
                    possibiliPreseMultipleConPeso.add(possibiliPreseMultipleLasciandoScopa.get(g));
                    peso = (occorrenze - 14);
                    possibiliPreseMultipleConPeso.add(peso);
                    arrayconipesi.add(peso);

                }

            } else if (sommacarteonboard == 7 && (carteaterraappoggio.size() > 1)) {
                carteoroaterra = 0;
                for (j = 0; j < carteaterraappoggio.size(); j++) {
                    if (carteaterraappoggio.get(j) <= 10) {
                        carteoroaterra++;
                    }

                }


                if (carteoroaterra != 0) {

                    possibiliPreseMultipleConPeso.add(possibiliPreseMultipleLasciandoScopa.get(g));
                    peso = (occorrenze - 12);
                    possibiliPreseMultipleConPeso.add(peso);
                    arrayconipesi.add(peso);

                } else {

                    possibiliPreseMultipleConPeso.add(possibiliPreseMultipleLasciandoScopa.get(g));
                    peso = (occorrenze - 11);
                    possibiliPreseMultipleConPeso.add(peso);
                    arrayconipesi.add(peso);

                }
            } else {
                carteoroaterra = 0;
                for (j = 0; j < carteaterraappoggio.size(); j++) {
                    if (carteaterraappoggio.get(j) <= 10) {
                        carteoroaterra++;
                    }

                }

                if (carteoroaterra != 0) {


                    possibiliPreseMultipleConPeso.add(possibiliPreseMultipleLasciandoScopa.get(g));
                    if(possibiliPreseMultipleLasciandoScopa.get(g) <= 10){
                        carteoroaterra--;
                    }

                    peso = (occorrenze - 5 + carteoroaterra);
                    possibiliPreseMultipleConPeso.add(peso);
                    arrayconipesi.add(peso);

                } else {

                    possibiliPreseMultipleConPeso.add(possibiliPreseMultipleLasciandoScopa.get(g));
                    peso = occorrenze - 6;
                    possibiliPreseMultipleConPeso.add(peso);
                    arrayconipesi.add(peso);
                }
            }

            sommacarteonboard = sommacarteonboardbackup;
        }




        mossapossibile.clear();
        mossaMultiplapossibile.clear();
        // After an ascending sort the last element is the highest weight, the capture with the
        // least risk.
        Collections.sort(arrayconipesi);

        int menopesante = arrayconipesi.get(arrayconipesi.size() - 1);


        for (int i = 1; i < possibiliPreseConPeso.size(); i += 2) {

            // Entries alternate card, weight: only the weights are compared, and i - 1 is the card.
            if (possibiliPreseConPeso.get(i) == menopesante) {

                mossapossibile.add(possibiliPreseConPeso.get(i - 1));
                mossapossibile.add(possibiliPreseConPeso.get(i));

                if (possibiliPreseConPeso.get(i - 1) % 10 == 0) {
                    // Table total left by the capture. For example, a total of 13 with a 6 taken
                    // leaves 7.
                    ipoteticomossapresa = sommacarteonboardbackup - 10;
                } else {
                    ipoteticomossapresa = sommacarteonboardbackup - possibiliPreseConPeso.get(i - 1) % 10;
                }


                return mossapossibile;
            }


        }

        for (int i = 1; i < possibiliPreseMultipleConPeso.size(); i += 2) {

            if (possibiliPreseMultipleConPeso.get(i) == menopesante) {

                mossaMultiplapossibile.add(possibiliPreseMultipleConPeso.get(i - 1));
                mossaMultiplapossibile.add(possibiliPreseMultipleConPeso.get(i));

                if (possibiliPreseMultipleConPeso.get(i - 1) % 10 == 0) {
                    ipoteticomossapresa = sommacarteonboardbackup - 10;
                } else {
                    ipoteticomossapresa = sommacarteonboardbackup - possibiliPreseMultipleConPeso.get(i - 1) % 10;
                }

                return mossaMultiplapossibile;

            }


        }



        return null;
    }

    /**
     * When a table 7 exists, collects into possibleMovescolsette the totals 8, 9 and 10 that the 7
     * makes with an ace, 2 or 3, plus 10 for the 7 with an ace and a 2. Those totals that are also
     * in possiblePreseMultiple are copied into mossaCheSicuramentePossoFareColSette. Without any
     * multiple capture the list is emptied. It does not clear mossaCheSicuramentePossoFareColSette
     * itself; valutaMossa does.
     */
    void verificoSeLePossibleMovesSonoCombinazioniFattaColSette() {
        boolean setteaterra;
        int verifico;

        int x;
        int l;
        int u;

        setteaterra = false;
        int countpossiblemovereali;
        int h;
        for (h = 0; h < carteATerraReali.size(); h++) {
            if (carteATerraReali.get(h) == 7) {
                setteaterra = true;
            }
        }


        //riempie possibleMovescolsette con dei possibleMoves che equivalgono a fare un 7
        if (setteaterra) {
            possibleMovescolsette = new ArrayList<>();
            int combinazioneunodue = 0;
            for (x = 0; x < carteATerraReali.size(); x++) {
                verifico = carteATerraReali.get(x) + 7;
                if (verifico < 11) {
                    possibleMovescolsette.add(verifico);
                }
                if (carteATerraReali.get(x) == 1 || carteATerraReali.get(x) == 2) {
                    // an ace and a 2, not two of either
                    combinazioneunodue |= carteATerraReali.get(x);
                    if (combinazioneunodue == 3) {
                        possibleMovescolsette.add(10);
                    }

                }
            }



            countpossiblemovereali = possiblePreseMultiple.size();

            if (possiblePreseMultiple.size() == 0) {
                possibleMovescolsette.clear();
            } else {
                for (l = 0; l < countpossiblemovereali; l++) {
                    for (u = 0; u < possibleMovescolsette.size(); u++) {
                        if (possibleMovescolsette.get(u) == possiblePreseMultiple.get(l)) {
                            mossaCheSicuramentePossoFareColSette.add(possibleMovescolsette.get(u));
                        }

                    }


                }
            }

        }

    }

    /**
     * Removes every multiple sum that equals some table value. remove(int) removes by position,
     * and y-- keeps the index on the element that moved into the freed slot.
     */
    void verificoSeEsistePresaDiretta() {

        for (int x = 0; x < carteATerraReali.size(); x++) {

            for (int y = 0; y < possiblePreseMultiple.size(); y++) {

                if (carteATerraReali.get(x) == possiblePreseMultiple.get(y)) {
                    possiblePreseMultiple.remove(y);
                    y--;
                }


            }
        }

    }

    /**
     * Same rule for the sweep-risk multiple sums.
     */
    void verificoSeEsistePresaDirettaLasciandoScopa() {

        for (int x = 0; x < carteATerraReali.size(); x++) {

            for (int y = 0; y < possibiliPreseMultipleLasciandoScopa.size(); y++) {

                if (carteATerraReali.get(x) == possibiliPreseMultipleLasciandoScopa.get(y)) {
                    possibiliPreseMultipleLasciandoScopa.remove(y);
                    y--;
                }


            }
        }

    }

    /**
     * Appends to currentMove the values of the first table combination of two, three or four cards
     * adding up to sum, trying pairs first for each leading card, then stops. Larger combinations
     * are not searched, so currentMove stays as it was if none fits. On success it also clears
     * mossa, so callers add cards to mossa only afterwards. For values [3, 4, 2] and sum 9 it
     * finds 3, 4 and 2.
     */
    void findCardOfPossibleMove(int sum) {
        int size = carteATerraReali.size();
        int indexA = 0;
        int indexB = 0;
        int indexC = 0;
        int indexD = 0;


        for (indexA = 0; indexA < (size - 1); indexA++) {

            for (indexB = (indexA + 1); indexB < size; indexB++) {

                if ((carteATerraReali.get(indexA) + carteATerraReali.get(indexB)) == sum) {
                    currentMove.add(carteATerraReali.get(indexA));
                    currentMove.add(carteATerraReali.get(indexB));
                    mossa.clear();
                    return;

                } else if ((carteATerraReali.get(indexA) + carteATerraReali.get(indexB)) < sum) {
                    for (indexC = (indexB + 1); indexC < size; indexC++) {
                        if ((carteATerraReali.get(indexA) + carteATerraReali.get(indexB) + carteATerraReali.get(indexC)) == sum) {

                            currentMove.add(carteATerraReali.get(indexA));
                            currentMove.add(carteATerraReali.get(indexB));
                            currentMove.add(carteATerraReali.get(indexC));
                            mossa.clear();

                            return;

                        } else if (carteATerraReali.get(indexA) + carteATerraReali.get(indexB) < sum) {
                            for (indexD = (indexC + 1); indexD < size; indexD++) {

                                if ((carteATerraReali.get(indexA) + carteATerraReali.get(indexB) + carteATerraReali.get(indexC) + carteATerraReali.get(indexD)) == sum) {

                                    currentMove.add(carteATerraReali.get(indexA));
                                    currentMove.add(carteATerraReali.get(indexB));
                                    currentMove.add(carteATerraReali.get(indexC));
                                    currentMove.add(carteATerraReali.get(indexD));
                                    mossa.clear();
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts each table code to its value 1 to 10 by subtracting whole tens, so codes 10, 20, 30
     * and 40 all give 10; codes above 40 are skipped.
     */
    void shiftModuloDieci() {
        arrayModuloDieci.clear();
        int valore;
        int numCarteATerra = carteAterra.size();
        for (int i = 0; i < numCarteATerra; i++) {
            valore = carteAterra.get(i);
            if (valore < 11) {
                arrayModuloDieci.add(carteAterra.get(i));
            } else if (valore < 21) {
                arrayModuloDieci.add(carteAterra.get(i) - 10);
            } else if (valore < 31) {
                arrayModuloDieci.add(carteAterra.get(i) - 20);
            } else if (valore < 41) {
                arrayModuloDieci.add(carteAterra.get(i) - 30);
            }
        }

    }

    /**
     * For est, nord or ovest, if a remembered table total is pending, it becomes ipoteticoNord,
     * ipoteticoOvest or ipoteticoSud when ultimaGiocata has the value of this player's remembered
     * play. In either case the pending total is reset to -1 and controlloGiocate runs. Any other
     * position does nothing here.
     */
    void settaIpotetico() {
        if (realPosition.equals("est")) {
            if (possibileScopaNord != -1) {
                if (possibileMioLancioEST == (ultimaGiocata % 10)) {
                    ipoteticoNord = possibileScopaNord;
                    possibileMioLancioEST = -1;
                }
                possibileScopaNord = -1;

                controlloGiocate();
            }

        }


        if (realPosition.equals("nord")) {
            if (possibileScopaOvest != -1) {
                if (possibileMioLancioNORD == (ultimaGiocata % 10)) {
                    ipoteticoOvest = possibileScopaOvest;
                    possibileMioLancioNORD = -1;
                }
                possibileScopaOvest = -1;
                controlloGiocate();
            }
        }


        if (realPosition.equals("ovest")) {
            if (possibileScopaSud != -1) {
                if (possibileMioLancioOVEST == (ultimaGiocata % 10)) {
                    ipoteticoSud = possibileScopaSud;
                    possibileMioLancioOVEST = -1;
                }
                possibileScopaSud = -1;

                controlloGiocate();
            }

        }
    }

    /**
     * When the seat's ipotetico total is set and the last card of giocatedaEST has a different
     * value, appends that total to the seat's list (rightNOpreseNord, Ovest or Sud) and resets it
     * to -1. componiRightNoPrese and verificoPresaEvitandoDiLasciareScopa then treat such totals
     * as acceptable to leave. rightNOprese is only scratch and is cleared here.
     */
    void controlloGiocate() {
        rightNOprese.clear();

        if (realPosition.equals("est")) {
            if (giocatedaEST.size() != 0 && (giocatedaEST.get(giocatedaEST.size() - 1) % 10) != ipoteticoNord && ipoteticoNord != -1) {
                rightNOpreseNord.add(ipoteticoNord);
                ipoteticoNord = -1;
            }
        }

        if (realPosition.equals("nord")) {
            if (giocatedaEST.size() != 0 && (giocatedaEST.get(giocatedaEST.size() - 1) % 10) != ipoteticoOvest && ipoteticoOvest != -1) {
                rightNOpreseOvest.add(ipoteticoOvest);
                ipoteticoOvest = -1;
            }
        }

        if (realPosition.equals("ovest")) {
            if (giocatedaEST.size() != 0 && (giocatedaEST.get(giocatedaEST.size() - 1) % 10) != ipoteticoSud && ipoteticoSud != -1) {
                rightNOpreseSud.add(ipoteticoSud);
                ipoteticoSud = -1;
            }
        }

    }


}
