/*
 * Keeps one TCP connection to a game server and turns its length-prefixed binary frames into calls
 * on the current Match and on the static NetworkPlayer state. connect opens the socket and starts
 * a ReceiverHandler thread that reads one frame at a time, splits off a one-byte message id and an
 * int match state, and hands the rest of the frame to the matching message handler. Outgoing
 * requests are built with MessageWriter and go through sendData, which adds a 4-byte length before
 * the bytes are written by writeChunk. A read failure, a parse failure or a write failure leads to
 * reconnect, which retries every 3 seconds until connect succeeds. The volatile isConnected flag
 * coordinates the receiver thread, the sending thread and any reconnect thread. Player stats
 * cached by sendPlayerLogin are sent again by sendUpdatePlayer.
 */
package com.beltenia.iscopone;

import com.badlogic.gdx.utils.ArrayMap;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class NetworkManager {
    
    /**
     * Thread running the current ReceiverHandler; each successful connect starts a new one, and
     * the old one ends by returning from run after it calls reconnect or sees isConnected cleared.
     */
    Thread receiverHandlerThread;
    
    /**
     * Both streams wrap the current socket; disconnect closes them and sets them to null, so a
     * send after disconnect fails inside writeChunk.
     */
    DataOutputStream outputStream;
    DataInputStream inputStream;
    
    /**
     * Volatile because the receiver loop, senders in writeChunk and reconnect threads all read and
     * write it from different threads.
     */
    volatile boolean isConnected;
    /**
     * Last value passed to setState; getMoveTimer sends only while this is
     * NetworkStateMatchActive.
     */
    NetworkState status;
    /**
     * Replaced by every match-started message; handlers other than messageOtherPlayerMove and
     * messageChatOther use it without a null check, so their messages need a match to exist first.
     */
    Match match;
    Socket socket;

    /**
     * Address and port of the last connect call, kept so reconnect can dial the same endpoint.
     */
    String serverAddress;
    int port;
    /**
     * Id byte of the login frame; it lies above every MessageType ordinal (0 to 44), so it cannot
     * clash with them.
     */
    final int MessagePlayerConnectedWithVersion = 100;
    
    NetworkPlayer.MatchState matchState;
    
    /**
     * Stats cached by sendPlayerLogin and sent again by sendUpdatePlayer; before any login they
     * keep these defaults.
     */
    String playerID = "";
    int maxMoney = 0;
    int rankWin = 0;
    int puntiTorneo = 0;
    int rankTorneo = 0;
    int wins = 0;
    
    
    /**
     * Set to true by reconnect once a new connection is up, so the caller can tell that the new
     * connection has not yet received sendPlayerLogin; this class never sets it back to false.
     */
    public boolean sendLoginNeeded= false;
    
    public NetworkManager() {
        isConnected = false;
    }
    
    /**
     * Returns false without touching anything when already connected, and false after any
     * exception while opening the socket or streams. Returns true only when the socket, both
     * streams and the receiver thread are all set up.
     */
    public boolean connect(String serverAddress, int port) {
        
        boolean retval = true;
        
        if (!isConnected) {
            
            // Stored before the attempt, so reconnect reuses them even when this first attempt
            // fails.
            this.serverAddress = serverAddress;
            this.port = port;
            
            try {
                socket = new Socket(serverAddress, port);
                // Must be true before the receiver thread starts, because its loop runs only while
                // isConnected holds.
                isConnected = true;
                
                outputStream = new DataOutputStream(socket.getOutputStream());
                // Buffered, so the receiver's many small reads do not each reach the socket.
                inputStream =  new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                
                ReceiverHandler receiverHandler = new ReceiverHandler();
                receiverHandlerThread = new Thread(receiverHandler);
                receiverHandlerThread.start();
                
                System.out.println("CONNESSO!");
                
            } catch (Exception e) {
                isConnected = false;
                e.printStackTrace();
                return false;
            }
            
            // Reached only on success; a failed attempt leaves status as it was.
            setState(NetworkState.NetworkStateConnected);
        } else {
            retval = false;
        }
        
        return retval;
    }
    
    /**
     * Tears the connection down in order: flag, input, output, socket. The socket field itself is
     * not set to null.
     */
    public void disconnect() {

        // Cleared first so the receiver thread, whose blocking read fails when the stream closes,
        // treats the error as a deliberate close and does not start a reconnect.
        isConnected = false;
        
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            inputStream = null;
        }
        
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            outputStream = null;
        }
        
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        setState(NetworkState.NetworkStateNotAvailable);
    }
    
    /**
     * Blocks the calling thread until a connection succeeds and has no retry limit. It waits 3
     * seconds before every attempt, including the first. Because disconnect clears isConnected,
     * connect does not refuse as already connected.
     */
    public void reconnect() {
        
        disconnect();
        
        do {
            try {
                Thread.sleep(3000);
            } catch (Exception e) {
                e.printStackTrace();
            }    
            System.out.println("PROVO A RICONNETTERMI");
        } while (!connect(serverAddress,port));
        System.out.println("Connessione ristabilita");
        this.sendLoginNeeded = true;
    }
    
    /**
     * Reads frames until isConnected turns false or an error occurs. On an error it calls
     * reconnect on this same thread and then returns; the new connection has its own receiver by
     * then.
     */
    public class ReceiverHandler implements Runnable {

        @Override
        public void run() {
            while (isConnected) {
                
                // On a failed check, reconnect has already started a replacement receiver, so this
                // one must return instead of looping on.
                if (!socket.isConnected()) {
                    reconnect();
                    return;
                }
                
                try {

                    // Scratch buffer reused for each read of the current frame; the bytes are
                    // copied into messageBytesList before the next read overwrites it.
                    byte[] messageChunk = new byte[32*1024];
                    List<Byte> messageBytesList = new ArrayList<>();
                    // each message is prefixed by its 4-byte length
                    if (isConnected) {
                        byte[] msgLenBytes = new byte[4];
                        // readFully blocks until all 4 length bytes arrive, or throws at end of
                        // stream, which leads to the outer catch.
                        inputStream.readFully(msgLenBytes, 0, 4);
                        int msgBytesToRead = MessageReader.byteArrayToInt(msgLenBytes);
                        // A negative length goes to the outer catch and so causes a reconnect
                        // instead of a bad read.
                        if (msgBytesToRead < 0) {
                            throw new IOException("Invalid message length: " + msgBytesToRead);
                        }
                        // read may return fewer bytes than requested, so the loop subtracts what
                        // actually arrived. For a 70000-byte body with full reads the sizes are
                        // 32768, 32768 and 4464; shorter reads just add more turns. It never asks
                        // for more than the bytes still owed, so it cannot consume the next
                        // frame's length.
                        while (msgBytesToRead > 0) {
                            int size = 0;
                            if (msgBytesToRead > 32*1024){
                                size = inputStream.read(messageChunk, 0, 32*1024);
                            }else
                                    size = inputStream.read(messageChunk, 0, msgBytesToRead);
                            if (size < 0) {
                                throw new EOFException();
                            }
                            for (int k=0; k < size; k++){
                                messageBytesList.add(messageChunk[k]);
                            }
                            msgBytesToRead -= size;
                        }
                    }
                    // A zero-length frame leaves the list empty and is skipped without dispatching
                    // anything.
                    if (messageBytesList.size() > 0 && isConnected) {
                        try {
                            Byte[] messageBytes = new Byte[messageBytesList.size()];
                            messageBytes = messageBytesList.toArray(messageBytes);
                            byte[] message = ArrayUtils.toPrimitive(messageBytes);
                            
                            MessageReader reader = new MessageReader(message);
                            // Every frame starts with a one-byte id and an int match state.
                            // Handlers get only the bytes after them, copied from the offset the
                            // reader reports after these two reads.
                            byte messageId = reader.readByte();
                            int serverMatchState = reader.readInt();

                            int messageOffset = reader.getOffset();
                            byte messageToParse[] = new byte[message.length - messageOffset];
                            for (int k = 0; k < message.length - messageOffset ; k++) {
                                messageToParse[k] = message[k+messageOffset];
                            }
                          
                            // Case values equal the MessageType ordinals of the handled messages
                            // (1 MessageNotInMatch, 3 MessageMatchStarted and so on up to 43
                            // MessageScoreResponse), so reordering that enum breaks this dispatch
                            // as well as every send. Id 0 is accepted and ignored.
                            switch (messageId) {
                                case 0:
                                    break;
                                case 1:
                                    messageNotInMatch(messageToParse);
                                    break;
                                
                                // TODO: verificare se è richiesto un qualche transition dello stato o un animazione
                                case 3:
                                    messageMatchStarted(messageToParse,serverMatchState);
                                    break;
                                case 5:
                                    messageChatOther(messageToParse);
                                    break;
                                case 6:
                                    //GAME OVER
                                    messageGameOver(messageToParse);
                                    break;
                                case 9:
                                    messagePlayerBoardOther(messageToParse);
                                    break;
                                case 12:
                                    messageAvviaGameViewOther(messageToParse);
                                    break;
                                case 13:
                                    messageAbilitaPlayer(messageToParse);
                                    break;
                                case 15:
                                    messageOtherPlayerMove(messageToParse);
                                    break;
                                    
                                case 23:
                                    messagePlayerLeave(messageToParse);
                                    break;
                                case 25:
                                    messageMatchesWithHoles(messageToParse);
                                    break;
                                    
                                case 27:
                                    messagePlayerAddedToMatch(messageToParse);
                                    break;
                                case 28:
                                    messageRestoreMatch(messageToParse, serverMatchState);
                                    break;
                                case 29:
                                    messageReceivedEndRound(messageToParse);
                                    break;
                                case 32:
                                    messageReceivedStartNextRound(messageToParse);
                                    break;
                                case 34:
                                    messageReceivedNotifica(messageToParse);
                                    break;
                                case 36:
                                    messageMoveTimerCount(messageToParse);
                                    break;
                               
                                case 43:
                                    messageScoreResponse(messageToParse);
                                    break;
                                    
                                default:
                                    System.out.println("RICEVUTO MESSAGGIO SCONOSCIUTO: "+messageId);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            reconnect();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // a disconnect (or a reconnect already under way) closed the stream on purpose
                    if (isConnected) reconnect();
                    return;
                }
            }
            System.out.println("THREAD MORTO");
        }
    }
    
    /**
     * Rebuilds the list of matches that have a free seat, keyed 0 to count minus 1.
     * trovatiMatchConHole is called after each entry is added, so it runs count times with a map
     * that grows each time. A count of zero only resets holedMatches. The refresh flag is set in
     * both cases.
     */
    public void messageMatchesWithHoles(byte[] message) {
        ArrayMap<Integer,List<Object>> matchWithHoles = new ArrayMap<Integer,List<Object>>();

        MessageReader messageReader = new MessageReader(message);
        int countMatch = messageReader.readInt();
        if (countMatch == 0) {
            NetworkPlayer.holedMatches = 0;
        }
        else {
            for (int j = 0; j < countMatch; j++) {
                matchWithHoles.put(j, readMatchWithHole(messageReader));
                NetworkPlayer.trovatiMatchConHole(matchWithHoles);
            }
        }
        NetworkPlayer.matchesListNeedRefresh = true;
    }
    
    /**
     * Reads one free-seat match into a flat list: an id string, the player count, a string and int
     * pair for each player, then eight ints. With two players the list holds 2 + 4 + 8 = 14
     * entries; anything reading it must use the same positions.
     */
    List<Object> readMatchWithHole(MessageReader messageReader) {

        List<Object> dati = new ArrayList<Object>();
        dati.add(messageReader.readString());
        int numPlayer = messageReader.readInt();
        dati.add(numPlayer);

        for (int i = 0; i < numPlayer; i++) {
            dati.add(messageReader.readString());
            dati.add(messageReader.readInt());
        }

        dati.add(messageReader.readInt());
        dati.add(messageReader.readInt());
        dati.add(messageReader.readInt());
        dati.add(messageReader.readInt());
        
        dati.add(messageReader.readInt());
        dati.add(messageReader.readInt());
        dati.add(messageReader.readInt());
        dati.add(messageReader.readInt());
        
        return dati;
    }
    
    //TODO: da completare con altri campi necessari, come ad esempio gli avatar di ogni singolo player
    public void messageMatchStarted(byte[] message, int serverMatchState) {
        // serverMatchState indexes MatchState.values(); a value out of range throws here, and the
        // receiver turns that into a reconnect.
        System.out.println("Match STATE: "+NetworkPlayer.MatchState.values()[serverMatchState]);
        MessageReader messageReader = new MessageReader(message);
        String matchId = messageReader.readString();
        List<Player> players = new ArrayList<Player>();
        // The number of human players is a single byte, while the CPU count below is an int.
        int numPlayers = messageReader.readByte();
        for (int i = 0; i < numPlayers; i++) {
            String playerId = messageReader.readString();
            String alias = messageReader.readString();
            byte[] avatar = messageReader.readImage();
            int rank = messageReader.readInt();
            int money = messageReader.readInt();
            int rankWin = messageReader.readInt();
            int puntiTorneo = messageReader.readInt();
            int rankTorneo = messageReader.readInt();
            int numWins = messageReader.readInt();
            int indicePlayer = messageReader.readInt();
            int realPosition = messageReader.readInt();
            Player player = new Player(playerId, alias, avatar, rank, money, rankWin, puntiTorneo, rankTorneo,indicePlayer,realPosition,numWins);
            players.add(player);
        }
        
        int cpuCount = messageReader.readInt();
        for (int j = 0; j < cpuCount; j++) {
            int cpuIndex = messageReader.readInt();
            int cpuPosition = messageReader.readInt();
            // CPU seats carry only an index and a position, with no id, alias or stats.
            Player player = new Player(cpuIndex,cpuPosition);
            players.add(player);
        }
        
        // These seven ints are packed into parArray in the same order: sud, est, nord, ovest,
        // mazziere, turnoGiocata, contaRound. Match reads them by position.
        int sud = messageReader.readInt();
        int est = messageReader.readInt();
        int nord = messageReader.readInt();
        int ovest = messageReader.readInt();
        int mazziere = messageReader.readInt();
        int turnoGiocata = messageReader.readInt();
        int contaRound = messageReader.readInt();
        
        List<Integer> carteSud = new ArrayList<Integer>();
        List<Integer> carteEst = new ArrayList<Integer>();
        List<Integer> carteNord = new ArrayList<Integer>();
        List<Integer> carteOvest = new ArrayList<Integer>();
        List<Integer> preseSudNord = new ArrayList<Integer>();
        List<Integer> preseEstOvest = new ArrayList<Integer>();
        List<Integer> carteAterra = new ArrayList<Integer>();
        List<Integer> scopeSudNord = new ArrayList<Integer>();
        List<Integer> scopeEstOvest = new ArrayList<Integer>();
        
        // Nine count-prefixed int lists follow in this fixed order; each count tells how many ints
        // to read before the next count.
        int ccCarteSud = messageReader.readInt();
        for (int j = 0; j < ccCarteSud; j++) {
            carteSud.add(messageReader.readInt());
        }
        int ccCarteEst = messageReader.readInt();
        for (int j = 0; j < ccCarteEst; j++) {
            carteEst.add(messageReader.readInt());
        }
        int ccCarteNord = messageReader.readInt();
        for (int j = 0; j < ccCarteNord; j++) {
            carteNord.add(messageReader.readInt());
        }
        int ccCarteOvest = messageReader.readInt();
        for (int j = 0; j < ccCarteOvest; j++) {
            carteOvest.add(messageReader.readInt());
        }
        
        int ccPreseSudNord = messageReader.readInt();
        for (int j = 0; j < ccPreseSudNord; j++) {
            preseSudNord.add(messageReader.readInt());
        }
        int ccPreseEstOvest = messageReader.readInt();
        for (int j = 0; j < ccPreseEstOvest; j++) {
            preseEstOvest.add(messageReader.readInt());
        }
        int ccCarteAterra = messageReader.readInt();
        for (int j = 0; j < ccCarteAterra; j++) {
            carteAterra.add(messageReader.readInt());
        }
        int ccscopeSudNord = messageReader.readInt();
        for (int j = 0; j < ccscopeSudNord; j++) {
            scopeSudNord.add(messageReader.readInt());
        }
        int ccscopeEstOvest = messageReader.readInt();
        for (int j = 0; j < ccscopeEstOvest; j++) {
            scopeEstOvest.add(messageReader.readInt());
        }
                
        int punteggioSN = messageReader.readInt();
        int punteggioEO = messageReader.readInt();
        int mode = messageReader.readInt();
        
        List<Integer> parArray = new ArrayList<Integer>();
        parArray.add(sud);
        parArray.add(est);
        parArray.add(nord);
        parArray.add(ovest);
        parArray.add(mazziere);
        parArray.add(turnoGiocata);
        parArray.add(contaRound);
        
        // Match finds each value by these string keys, so a key renamed here must also be renamed
        // where Match reads it.
        ArrayMap<String,Object> parameter = new ArrayMap<String,Object>();
        parameter.put("matchid", matchId);
        parameter.put("parameter", parArray);
        parameter.put("carteSud", carteSud);
        parameter.put("carteEst", carteEst);
        parameter.put("carteNord", carteNord);
        parameter.put("carteOvest", carteOvest);
        parameter.put("preseSudNord", preseSudNord);
        parameter.put("preseEstOvest", preseEstOvest);
        parameter.put("carteAterra", carteAterra);
        parameter.put("scopeSudNord", scopeSudNord);
        parameter.put("scopeEstOvest", scopeEstOvest);
        parameter.put("punteggioSN", punteggioSN);
        parameter.put("punteggioEO", punteggioEO);
        parameter.put("mode", mode);
        
        matchState = NetworkPlayer.MatchState.values()[serverMatchState];
        
        
        match = new Match(matchState, players, parameter);
        // isRestore is the last field of the frame and is read only after the Match exists.
        int isRestore = messageReader.readInt();
        
        NetworkPlayer.matchStarted(match, matchState, isRestore);

        // Moving to MatchActive is what lets getMoveTimer send requests.
        setState(NetworkState.NetworkStateMatchActive);

    }
    
    public void messageGameOver(byte[] message) {
        MessageReader messageReader = new MessageReader(message);
        // The winner index is one byte; the game sees it only through the two fields set on match.
        int winnerIndex = messageReader.readByte();
        match.winnerTeam = winnerIndex;
        match.isGameOver = true;
    }
    
    /**
     * The payload is not read; only the state change and the NetworkPlayer call matter.
     */
    public void messageNotInMatch(byte[] message) {
        setState(NetworkState.NetworkStateReceivedMatchStatus);
        NetworkPlayer.setNotInMatch();
    }
    
    public void messageReceivedNotifica(byte[] message) {
        MessageReader messageReader = new MessageReader(message);
        // Java evaluates arguments left to right, so the first int in the frame becomes the first
        // argument.
        match.ricevutaNotifica(messageReader.readInt(), messageReader.readInt());
    }
    
    /**
     * Same per-player layout as one human entry in messageMatchStarted; both must change together.
     */
    public void messagePlayerAddedToMatch(byte[] message) {
        MessageReader messageReader = new MessageReader(message);
        String playerId = messageReader.readString();
        String alias = messageReader.readString();
        byte[] avatar = messageReader.readImage();
        int rank = messageReader.readInt();
        int money = messageReader.readInt();
        int rankWin = messageReader.readInt();
        int puntiTorneo = messageReader.readInt();
        int rankTorneo = messageReader.readInt();
        int numWins = messageReader.readInt();
        int indicePlayer = messageReader.readInt();
        int realPosition = messageReader.readInt();
                
        match.addPlayerToMatch(playerId, alias, avatar, rank, money, rankWin, puntiTorneo, rankTorneo,indicePlayer,realPosition,numWins);
    }
    
    public void messagePlayerLeave(byte[] message) {
        MessageReader messageReader = new MessageReader(message);
        int indicePlayer = messageReader.readInt();
        match.playerLeavesMatch(indicePlayer);
    }
    
    /**
     * Layout: the mover's real position, a move count, then that many ints. A move that arrives
     * before any match exists is read and then dropped.
     */
    public void messageOtherPlayerMove(byte[] message) {
        MessageReader messageReader = new MessageReader(message);
        int realPosition = messageReader.readInt();
        int indiceMoveCount = messageReader.readInt();
        List<Integer> otherPlayerMove = new ArrayList<Integer>();
        for (int i = 0; i < indiceMoveCount; i++) {
            otherPlayerMove.add(messageReader.readInt());
        }
        if (match != null)
            match.newEndTurn(otherPlayerMove, realPosition);
    }
    
    public void messageAbilitaPlayer(byte[] message) {
        MessageReader messageReader = new MessageReader(message);
        int indiceTurno = messageReader.readInt();
        match.newAbilitaTurno(indiceTurno);
    }
    
    /**
     * Fields arrive in this order: tournament points, last capture, four count-prefixed lists, two
     * scores, then two gold counts followed by both gold lists, settoro, then two settanta lengths
     * and two settanta counts followed by both settanta lists, and finally two totals.
     */
    public void messageReceivedEndRound(byte[] message) {
        MessageReader messageReader = new MessageReader(message);
        List<Integer> preseSudNord = new ArrayList<Integer>();
        List<Integer> preseEstOvest = new ArrayList<Integer>();
        List<Integer> scopeSudNord = new ArrayList<Integer>();
        List<Integer> scopeEstOvest = new ArrayList<Integer>();
        List<Integer> oroSudNord = new ArrayList<Integer>();
        List<Integer> oroEstOvest = new ArrayList<Integer>();
        List<Integer> settantaSudNord = new ArrayList<Integer>();
        List<Integer> settantaEstOvest = new ArrayList<Integer>();
        
        int puntiTorneo = messageReader.readInt();
        int ultimaPresa = messageReader.readInt();
        
        int ccPreseSudNord = messageReader.readInt();
        for (int j = 0; j < ccPreseSudNord; j++) {
            preseSudNord.add(messageReader.readInt());
        }
        int ccPreseEstOvest = messageReader.readInt();
        for (int j = 0; j < ccPreseEstOvest; j++) {
            preseEstOvest.add(messageReader.readInt());
        }
        int ccscopeSudNord = messageReader.readInt();
        for (int j = 0; j < ccscopeSudNord; j++) {
            scopeSudNord.add(messageReader.readInt());
        }
        int ccscopeEstOvest = messageReader.readInt();
        for (int j = 0; j < ccscopeEstOvest; j++) {
            scopeEstOvest.add(messageReader.readInt());
        }
        
        int punteggioSN = messageReader.readInt();
        int punteggioEO = messageReader.readInt();
        int countCarteOroSN = messageReader.readInt();
        int countCarteOroEO = messageReader.readInt();
        // Both gold counts come before either list, so the second count must be read before the
        // first list.
        for (int j = 0; j < countCarteOroSN; j++) {
            oroSudNord.add(messageReader.readInt());
        }
        for (int j = 0; j < countCarteOroEO; j++) {
            oroEstOvest.add(messageReader.readInt());
        }
        int settoro = messageReader.readInt();
        int settantaSNLength = messageReader.readInt();
        int settantaEOLength = messageReader.readInt();
        int countSettantaSN = messageReader.readInt();
        int countSettantaEO = messageReader.readInt();
        // The list sizes are the two length fields, not countSettantaSN or countSettantaEO, which
        // are passed on to Match unchanged.
        for (int j = 0; j < settantaSNLength; j++) {
            settantaSudNord.add(messageReader.readInt());
        }
        for (int j = 0; j < settantaEOLength; j++) {
            settantaEstOvest.add(messageReader.readInt());
        }
        int totaleSN = messageReader.readInt();
        int totaleEO = messageReader.readInt();

        ArrayMap<String,Object> parameter = new ArrayMap<String,Object>();
        parameter.put("ultimaPresa", ultimaPresa);
        parameter.put("preseSudNord", preseSudNord);
        parameter.put("preseEstOvest", preseEstOvest);
        parameter.put("scopeSudNord", scopeSudNord);
        parameter.put("scopeEstOvest", scopeEstOvest);
        parameter.put("punteggioSN", punteggioSN);
        parameter.put("punteggioEO", punteggioEO);
        parameter.put("countCarteOroSN", countCarteOroSN);
        parameter.put("countCarteOroEO", countCarteOroEO);
        parameter.put("oroSudNord", oroSudNord);
        parameter.put("oroEstOvest", oroEstOvest);
        parameter.put("settoro", settoro);
        // The keys settantaSNOREO and settantaSNOREO2 hold the two settanta list lengths.
        parameter.put("settantaSNOREO", settantaSNLength);
        parameter.put("settantaSNOREO2", settantaEOLength);
        parameter.put("countSettantaSN", countSettantaSN);
        parameter.put("countSettantaEO", countSettantaEO);
        parameter.put("settantaSudNord", settantaSudNord);
        parameter.put("settantaEstOvest", settantaEstOvest);
        parameter.put("totaleSN", totaleSN);
        parameter.put("totaleEO", totaleEO);
        parameter.put("puntiTorneo", puntiTorneo);
        match.newAvviaEndRound(parameter);
    }
    
    //TODO: forse da cambiare il tipo di botola per il contatempo nei  vari rematch
    public void messageReceivedStartNextRound(byte[] message) {
        MessageReader messageReader = new MessageReader(message);
        List<Integer> mazzoPartita = readMazzoPartita(messageReader);
        List<Integer> parametriGameView = readParametriGameView(messageReader);
        match.setState(NetworkPlayer.MatchState.MatchStateInGameView);
        match.avviaNextRound(mazzoPartita, parametriGameView);
    }
    
    /**
     * The chat line is read even with no match, then dropped.
     */
    public void messageChatOther(byte[] message) {
        MessageReader messageReader = new MessageReader(message);
        int playerPosition = messageReader.readInt();
        String msg = messageReader.readString();
        if (match != null)
            match.addMessageToChatList(playerPosition, msg);
    }
    
    public void messageMoveTimerCount(byte[] message) {
        MessageReader messageReader = new MessageReader(message);
        match.setMoveTimer(messageReader.readInt());
    }
    
    /**
     * Only a server state equal to MatchStateInGameView restores anything; in any other state the
     * payload is ignored. The layout is that of messageMatchStarted's seven seat ints and nine
     * lists, with no match id, player list, scores or mode.
     */
    public void messageRestoreMatch(byte[] message, int serverMatchState) {
        MessageReader messageReader = new MessageReader(message);
        
        if (serverMatchState == NetworkPlayer.MatchState.MatchStateInGameView.ordinal()) {
            
            int sud = messageReader.readInt();
            int est = messageReader.readInt();
            int nord = messageReader.readInt();
            int ovest = messageReader.readInt();
            int mazziere = messageReader.readInt();
            int turnoGiocata = messageReader.readInt();
            int contaRound = messageReader.readInt();

            List<Integer> carteSud = new ArrayList<Integer>();
            List<Integer> carteEst = new ArrayList<Integer>();
            List<Integer> carteNord = new ArrayList<Integer>();
            List<Integer> carteOvest = new ArrayList<Integer>();
            List<Integer> preseSudNord = new ArrayList<Integer>();
            List<Integer> preseEstOvest = new ArrayList<Integer>();
            List<Integer> carteAterra = new ArrayList<Integer>();
            List<Integer> scopeEstOvest = new ArrayList<Integer>();
            List<Integer> scopeSudNord = new ArrayList<Integer>();

            int ccCarteSud = messageReader.readInt();
            for (int j = 0; j < ccCarteSud; j++) {
                carteSud.add(messageReader.readInt());
            }
            int ccCarteEst = messageReader.readInt();
            for (int j = 0; j < ccCarteEst; j++) {
                carteEst.add(messageReader.readInt());
            }
            int ccCarteNord = messageReader.readInt();
            for (int j = 0; j < ccCarteNord; j++) {
                carteNord.add(messageReader.readInt());
            }
            int ccCarteOvest = messageReader.readInt();
            for (int j = 0; j < ccCarteOvest; j++) {
                carteOvest.add(messageReader.readInt());
            }

            int ccPreseSudNord = messageReader.readInt();
            for (int j = 0; j < ccPreseSudNord; j++) {
                preseSudNord.add(messageReader.readInt());
            }
            int ccPreseEstOvest = messageReader.readInt();
            for (int j = 0; j < ccPreseEstOvest; j++) {
                preseEstOvest.add(messageReader.readInt());
            }
            int ccCarteAterra = messageReader.readInt();
            for (int j = 0; j < ccCarteAterra; j++) {
                carteAterra.add(messageReader.readInt());
            }
            int ccscopeSudNord = messageReader.readInt();
            for (int j = 0; j < ccscopeSudNord; j++) {
                scopeSudNord.add(messageReader.readInt());
            }
            int ccscopeEstOvest = messageReader.readInt();
            for (int j = 0; j < ccscopeEstOvest; j++) {
                scopeEstOvest.add(messageReader.readInt());
            }


            List<Integer> parArray = new ArrayList<Integer>();
            parArray.add(sud);
            parArray.add(est);
            parArray.add(nord);
            parArray.add(ovest);
            parArray.add(mazziere);
            parArray.add(turnoGiocata);
            parArray.add(contaRound);

            ArrayMap<String,Object> parameter = new ArrayMap<String,Object>();
            parameter.put("parameter", parArray);
            parameter.put("carteSud", carteSud);
            parameter.put("carteEst", carteEst);
            parameter.put("carteNord", carteNord);
            parameter.put("carteOvest", carteOvest);
            parameter.put("preseSudNord", preseSudNord);
            parameter.put("preseEstOvest", preseEstOvest);
            parameter.put("carteAterra", carteAterra);
            parameter.put("scopeSudNord", scopeSudNord);
            parameter.put("scopeEstOvest", scopeEstOvest);
            
            match.restoreMatch(parameter);
            
        }
    }
    
    public void messagePlayerBoardOther(byte[] message) {
        
    }
    
    /**
     * Same payload as messageReceivedStartNextRound, but here avviaGameView runs before the state
     * change, and NetworkPlayer is also told that the game view is active.
     */
    public void messageAvviaGameViewOther(byte[] message) {
        MessageReader messageReader = new MessageReader(message);
        List<Integer> mazzoPartita = readMazzoPartita(messageReader);
        List<Integer> parametriGameView = readParametriGameView(messageReader);
        match.avviaGameView(mazzoPartita, parametriGameView);
        match.setState(NetworkPlayer.MatchState.MatchStateInGameView);
        NetworkPlayer.setInGameView();
    }
    
    
    /**
     * Only stores the two scores and raises isRestoreScoreNeeded; something else has to notice the
     * flag and act on it.
     */
    public void messageScoreResponse(byte[] message) {
        MessageReader messageReader = new MessageReader(message);
        match.punteggioNordSud = messageReader.readInt();
        match.punteggioEstOvest = messageReader.readInt();
        match.isRestoreScoreNeeded = true;
    }
    
    // TODO: writing an image
    public void sendPlayerLogin(String playerID, String alias, String udid, byte continueMatch, int avatar, int rankMoney, int maxMoney, int rankWin, int puntiTorneo, int rankTorneo, int wins, int version) {
        MessageWriter message = new MessageWriter();
        this.playerID = playerID;
        this.maxMoney = maxMoney;
        this.rankWin = rankWin;
        this.puntiTorneo = puntiTorneo;
        this.rankTorneo = rankTorneo;
        this.wins = wins;
        message.writeByte((byte) MessagePlayerConnectedWithVersion);
        message.writeString(playerID);
        message.writeString(alias);
        message.writeString(udid);
        message.writeByte(continueMatch);
        // TODO: create an image and write it
        message.writeImage();
        message.writeInt(rankMoney);
        message.writeInt(maxMoney);
        message.writeInt(rankWin);
        message.writeInt(puntiTorneo);
        message.writeInt(rankTorneo);
        message.writeInt(wins);
        message.writeInt(version);
        sendData(message.getMessage());
    }
    
    /**
     * matchLong false sends the short variant (ordinal 44), true sends ordinal 41; both carry only
     * the player id.
     */
    public void sendStartMatchWith3CPU(String playerID, boolean matchLong) {
        MessageWriter message = new MessageWriter();
        if (!matchLong){
            message.writeByte((byte)MessageType.MessageStartWith3CPUShort.ordinal());
 
        }else {
            message.writeByte((byte)MessageType.MessageStartWith3CPU.ordinal());
 
        }
        message.writeString(playerID);
        sendData(message.getMessage());
    }
    
    /**
     * Sends nothing unless a match-started message has set the state to MatchActive.
     */
    public void getMoveTimer() {
        if (status == NetworkState.NetworkStateMatchActive) {
            MessageWriter message = new MessageWriter();
            message.writeByte((byte)MessageType.MessageGetMoveTimer.ordinal());
            sendData(message.getMessage());
        }
    }
    
    public void askScores() {
        MessageWriter message = new MessageWriter();
        message.writeByte((byte)MessageType.MessageAskScore.ordinal());
        sendData(message.getMessage());
    }
    
    public void ready4Rematch() {
        MessageWriter message = new MessageWriter();
        message.writeByte((byte)MessageType.MessageReady4Rematch.ordinal());
        sendData(message.getMessage());
    }
    
    public void sendParziale(int teamS, int teamE) {
        MessageWriter message = new MessageWriter();
        message.writeByte((byte)MessageType.MessageSendScores.ordinal());
        
        message.writeInt(teamS);
        message.writeInt(teamE);
        sendData(message.getMessage());
    }
    
    
    /**
     * Two overloads share one message id; this one adds the seat position after the match id, the
     * other sends the id alone.
     */
    public void joinPartitaConBuco(String selectedId, int position) {
        MessageWriter message = new MessageWriter();
        message.writeByte((byte) MessageType.MessageJoinMatchWithHole.ordinal());
        message.writeString(selectedId);
        message.writeInt(position);
        sendData(message.getMessage());
    }
    
    public void joinPartitaConBuco(String selectedId) {
        MessageWriter message = new MessageWriter();
        message.writeByte((byte) MessageType.MessageJoinMatchWithHole.ordinal());
        message.writeString(selectedId);
        sendData(message.getMessage());
    }
    
    /**
     * The stats update goes first, so the server gets it before the free-seat request; both use
     * the same stream in this order.
     */
    public void ask4Hole() {
        sendUpdatePlayer();

        MessageWriter message = new MessageWriter();
        message.writeByte((byte)MessageType.MessageAsk4Hole.ordinal());
        sendData(message.getMessage());
    }
    
    //TODO: generalizzare questo metodo per poter uscire anche in altri momenti della partita (es: tavolo o playendround)
    public void leaveMatch() {
        MessageWriter message = new MessageWriter();
        message.writeByte((byte)MessageType.MessageLeaveMatch.ordinal());
        sendData(message.getMessage());
    }
    
    public void imNotSearching4Match() {
        MessageWriter message = new MessageWriter();
        message.writeByte((byte)MessageType.MessageNotSearching4Match.ordinal());
        sendData(message.getMessage());
    }
    
    public void imSearching4Match() {
        MessageWriter message = new MessageWriter();
        message.writeByte((byte)MessageType.MessageSearching4Match.ordinal());
        sendData(message.getMessage());
    }
    
    public void restoreMatchDataFromServer() {
        MessageWriter message = new MessageWriter();
        message.writeByte((byte)MessageType.MessageRestoreDataAsked.ordinal());
        sendData(message.getMessage());
    }
    
    /**
     * Frame: move count, a 1 or 0 scopa flag, the position, then the cards. For move [3, 17],
     * scopa and position 2 this writes 2, 1, 2, 3, 17.
     */
    public void sendMyMove(List<Integer> move, boolean isScopa, int position) {
        MessageWriter message = new MessageWriter();
        message.writeByte((byte)MessageType.MessagePlayerMove.ordinal());
        message.writeInt(move.size());
        message.writeInt(isScopa?1:0);
        message.writeInt(position);
        for (int i = 0; i < move.size(); i++) {
            message.writeInt(move.get(i));
        }
        sendData(message.getMessage());
    }
    
    public void sendReady4PlayTV(boolean ready) {
        MessageWriter message = new MessageWriter();
        message.writeByte((byte)MessageType.MessagePlayerProntoTV.ordinal());
        message.writeInt(ready?1:0);
        sendData(message.getMessage());
    }
    
    public void sendBoardPosition(int position) {
        MessageWriter message = new MessageWriter();
        message.writeByte((byte)MessageType.MessagePlayerBoardPosition.ordinal());
        message.writeInt(position);
        sendData(message.getMessage());
    }
    
    /**
     * Sends the player id and the stats cached by the last sendPlayerLogin, with the fixed value
     * -2 in the slot where the login frame carries rankMoney. Before any login this sends an empty
     * id and zeros.
     */
    public void sendUpdatePlayer() {
        MessageWriter message = new MessageWriter();
        message.writeByte((byte)MessageType.MessageUpdatePlayer.ordinal());
        message.writeString(this.playerID);
        message.writeInt(-2);
        message.writeInt(this.maxMoney);
        message.writeInt(this.rankWin);
        message.writeInt(this.puntiTorneo);
        message.writeInt(this.rankTorneo);
        message.writeInt(this.wins);
        sendData(message.getMessage());
    }
    
    public void sendChatMsg(String msg) {
        MessageWriter message = new MessageWriter();
        message.writeByte((byte)MessageType.MessageChatSelf.ordinal());
        message.writeString(msg);
        sendData(message.getMessage());
    }
    
    public void sendNotifyAll(String msg) {
        MessageWriter message = new MessageWriter();
        message.writeByte((byte)MessageType.MessageSendNotifyAll.ordinal());
        message.writeString(msg);
        sendData(message.getMessage());
    }
    
    /**
     * Adds a 4-byte length that counts only the payload, in ByteBuffer's default big-endian order,
     * which the receiver reads before the body. A 9-byte payload goes out as 00 00 00 09 followed
     * by the 9 bytes.
     */
    void sendData(List<Byte> data) {
        List<Byte> messageToSend = new ArrayList<Byte>();

        int dataLength = data.size();

        byte[] dataLengthBytes = ByteBuffer.allocate(4).putInt(dataLength).array();

        for (int k = 0; k < dataLengthBytes.length; k++) {
            messageToSend.add(dataLengthBytes[k]);
        }
        messageToSend.addAll(data);

        Byte[] bytes = messageToSend.toArray(new Byte[messageToSend.size()]);
        
        writeChunk(ArrayUtils.toPrimitive(bytes));
    }
    /**
     * Writes the whole frame on the caller's thread. Any failure, including a null stream after
     * disconnect, is caught here.
     */
    public void writeChunk(byte[] message){
        try {
            outputStream.write(message);
            
        } catch (Exception e) {
            e.printStackTrace();
            // the sender (the render thread) goes on; the reconnect waits for the server on its own
            if (isConnected) {
                // Clearing the flag first means further failing writes on a dead connection do not
                // each start another reconnect thread.
                isConnected = false;
                new Thread(this::reconnect).start();
            }
        }
    }
    void setState(NetworkState netStatus) {
        status = netStatus;
    }
    
    /**
     * Each ordinal is the message id on the wire in both directions, so constants may only be
     * added at the end.
     */
    public enum MessageType {
        MessagePlayerConnected,
        MessageNotInMatch,
        MessageStartMatch,
        MessageMatchStarted,
        MessageChatSelf,
        MessageChatOther,
        MessageGameOver,
        MessageNotifyReady,
        MessagePlayerBoardPosition,
        MessagePlayerBoardOther,
        MessagePlayerProntoTV,
        MessagePlayerProntoTVOther,
        MessageAvviaGameViewOther,
        MessageAbilitaPlayer,
        MessagePlayerMove,
        MessageOtherPlayerMove,
        MessageRestoreDataAsked,
        MessageRestoreDataReceived,
        MessageSearching4Match,
        MessageNotSearching4Match,
        MessageGameCenterTimeOut,
        MessageServeMatchState,
        MessageLeaveMatch,
        MessagePlayerLeave,
        MessageAsk4Hole,
        MessageMatchesWithHoles,
        MessageJoinMatchWithHole,
        MessagePlayerAddedToMatch,
        MessageRestoreMatch,
        MessageReceivedEndRound,
        MessageSendScores,
        MessageSendReady4NextRound,
        MessageReceivedStartNextRound,
        MessageReady4Rematch,
        MessageReceivedNotifica,
        MessageGetMoveTimer,
        MessageMoveTimerCount,
        MessageAlreadyConnected,
        MessageUpdatePlayer,
        MessageSendNotifyAll,
        MessageReceivedNotifyAll,
        MessageStartWith3CPU,
        MessageAskScore,
        MessageScoreResponse,
        MessageStartWith3CPUShort
    }
    
    /**
     * Only NotAvailable, Connected, ReceivedMatchStatus and MatchActive are ever set in this
     * class.
     */
    public enum NetworkState {
        NetworkStateNotAvailable,
        NetworkStatePendingAuthentication,
        NetworkStateAuthenticated,
        NetworkStateConnectingToServer,
        NetworkStateConnected,
        NetworkStatePendingMatchStatus,
        NetworkStateReceivedMatchStatus,
        NetworkStatePendingMatch,
        NetworkStatePendingMatchStart,
        NetworkStateMatchActive
    }
    
    /**
     * Always reads exactly 40 ints, one per card of the deck, with no count prefix on the wire.
     */
    List<Integer> readMazzoPartita(MessageReader messageReader) {
        List<Integer> dati = new ArrayList<Integer>();
        for (int i = 0; i < 40; i++) {
            dati.add(messageReader.readInt());
        }
        return dati;
    }
    
    /**
     * Always reads exactly 6 ints with no count prefix; the payload of
     * messageReceivedStartNextRound and messageAvviaGameViewOther is these 40 + 6 ints.
     */
    List<Integer> readParametriGameView(MessageReader messageReader) {
        List<Integer> dati = new ArrayList<Integer>();
        for (int i = 0; i < 6; i++) {
            dati.add(messageReader.readInt());
        }
        return dati;
    }
    
}
