/*
 * Runs a four-seat mahjong round and the game's menu screens on one looping thread. Each pass of
 * run() takes one of two paths. With drawing disabled, it works through the events queued by
 * postEvent: discards, claims, kongs, wins and passes. With drawing enabled, it drives the exit
 * dialog and the frame-by-frame table setup. Both paths end by reading keys in handleInput and
 * repainting. A round moves from buildWall and dealHands through startTurn, passTurn and
 * resolveClaims to settleScore, all sharing the wall, hands, actionFlags and the current seat.
 * Seats are numbered 1 to 4, with seat 1 the human, and arrays are indexed by seat minus one.
 */
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public final class GameThread extends Thread {
    /**
     * Static, so it keeps its value between rounds; settleScore writes it only when a computer
     * seat wins, so a human win leaves whatever value was last set.
     */
    public static int winType;
    private MJGame game;
    public Player[] players;
    /**
     * Seat, 1 to 4, whose turn it is. A pong, kong or chow moves it to the claimer, and when
     * nobody claims, resolveClaims moves it to the seat after the discarder.
     */
    private int currentSeat;
    /**
     * Seat read from data[0] of the event being handled. An event posted without data leaves the
     * previous value, so later steps such as resolveClaims still see the last seat that sent data.
     */
    public static int eventSeat;
    /**
     * Tile from the latest discard event; every pong, kong and chow made in resolveClaims is made
     * against this tile.
     */
    private Tile lastDiscard;
    /**
     * Remaining shuffled tiles; drawFromWall always takes the element at index 0, so the list
     * front is the next draw.
     */
    private TileList wall;
    /**
     * Number of wall tiles that are never drawn: drawFromWall stops once the wall holds this many
     * or fewer. It is set back to 8 at the start of each table setup.
     */
    private int reservedTiles;
    public TileList[] hands;
    public TileList[] melds;
    /**
     * Per-seat claim code for the current discard: 0 none, 1 kong, 2 pong, 3 chow, 6 win.
     * resolveClaims reads these codes and then clears all four.
     */
    public int[] actionFlags;
    /**
     * Per-seat tiles that go with the claim in actionFlags; for a human win the entry at index 0
     * also becomes the result list handed to endRound.
     */
    private TileList[] actionCandidates;
    /**
     * Seat picked by the latest claim search, or 0 when no seat matched; settleScore scores the
     * hand of this seat.
     */
    private static int claimSeat;
    private MahjongCanvas canvas;
    /**
     * Pending events, each a Hashtable with an Integer under "code" and, when given, an Object
     * array under "data" whose first entry is the seat; run() handles them oldest first.
     */
    private Vector eventQueue;
    private int[] seatCounters;
    /**
     * Passes per second of the main loop: each pass sleeps 1000 / frameRate ms, so 10 gives 100 ms
     * per pass. The value must stay above zero or the division fails.
     */
    public static int frameRate = 10;
    /**
     * Counts only passes made while drawing is enabled, wrapping back to 0 once it passes 99999.
     */
    private int ticks;
    /**
     * Shared generator for loading-screen phases and claim-dialog tip indexes; it is created in
     * the constructor.
     */
    private static Random random;
    /**
     * Passes spent on the table with no menu, claim choice or shop open; a discard by the human
     * sets it back to 0.
     */
    public int idleTicks;
    /**
     * Cursor on screen 101, kept between 0 and 3 by handleInput.
     */
    private int levelCursor;
    public boolean challengeMode;
    public boolean menuOpen;
    /**
     * popupHeight and popupStep are zeroed whenever the pause menu opens or is resumed;
     * popupClosing is set only on resume.
     */
    public int popupHeight;
    public int popupStep;
    /**
     * Pause-menu row, 0 to 4: resume, music screen 200, help text, rule text, quit dialog 301.
     */
    public int pauseIndex;
    public boolean popupClosing;
    /**
     * Shop state: skillMode while the shop is open, skillReady on entry, skillActive once an
     * affordable item is chosen, and skillTargeting while item 1 waits for a target tile.
     */
    public boolean skillMode;
    /**
     * Position inside the opponent hand chosen by swapRow; handleInput keeps it below that hand's
     * size.
     */
    public int swapIndex;
    public boolean skillActive;
    /**
     * Opponent row for a tile swap, 0 to 2, selecting hands[1] to hands[3].
     */
    public int swapRow;
    /**
     * Shop entry 0 to 4; the purchase code ties each entry to its own price and effect.
     */
    public int shopItem;
    public boolean skillReady;
    /**
     * Set by shop item 0 and cleared whenever the result screen is left or the round is abandoned.
     */
    public boolean bonusActive;
    public boolean skillTargeting;
    /**
     * Exit dialog state: page 0 takes the first key, page 1 the second, and only page 1 ends the
     * game.
     */
    static boolean exitPending = false;
    static int exitPage = 0;

    /**
     * Picks a random dealer seat before any round exists. The lists, players and queue are only
     * created by step 0 of the table setup in run(), so round methods must not be called before
     * that step has run.
     */
    public GameThread(MJGame game, MahjongCanvas canvas) {
        this.game = game;
        MJGame.dealerSeat = Math.abs(new Random().nextInt()) % 4 + 1;
        this.canvas = canvas;
        random = new Random();
    }

    /**
     * Fills the wall with 136 tiles numbered 1 to 136, then replaces it with a shuffled copy. It
     * appends to the existing list, so run() must already have created an empty wall.
     */
    private void buildWall() {
        int created = 0;
        do {
            Tile tile = new Tile(created + 1);
            wall.addElement(tile);
        } while (++created < 136);
        Random rnd = new Random();
        int[] order = new int[136];
        int n = 0;
        do {
            order[n] = n;
        } while (++n < 136);
        int swap = 0;
        // Walks positions 135 down to 1, swapping each with a random position from 0 up to itself.
        // The resulting order is then used to pick tiles from wall.
        do {
            int pick = Math.abs(rnd.nextInt()) % (136 - swap);
            int tmp = order[136 - swap - 1];
            order[136 - swap - 1] = order[pick];
            order[pick] = tmp;
        } while (++swap < 135);
        // The new list holds the same Tile objects in shuffled order, and the unshuffled list is
        // dropped.
        TileList shuffled = new TileList();
        int idx = 0;
        do {
            shuffled.addElement(wall.elementAt(order[idx]));
        } while (++idx < 136);
        wall = shuffled;
    }

    /**
     * Sleeps for the given milliseconds and ignores any exception, so an interrupt just shortens
     * the wait.
     */
    protected static void sleepMillis(long l) {
        try {
            Thread.sleep(l);
        } catch (Exception e1) {
        }
    }

    /**
     * Loops forever. The canvas drawEnabled flag splits each pass: false means a round is live and
     * queued events are handled; true covers the exit dialog, menus, loading and table setup.
     * Every pass ends with a sleep of 1000 / frameRate ms, one handleInput call, a key reset and a
     * synchronous repaint.
     */
    public final void run() {
        while (true) {
            if (!canvas.drawEnabled) {
                // Events are handled in arrival order, and each is removed only after its handler
                // returns; an event posted while this drain runs is picked up by the same while
                // loop.
                while (eventQueue.size() > 0) {
                    Hashtable hashtable = (Hashtable) eventQueue.firstElement();
                    int code = (Integer) hashtable.get("code");
                    Object[] data = (Object[]) hashtable.get("data");
                    if (data != null) {
                        eventSeat = (Integer) data[0];
                    }
                    switch (code) {
                        // A pass adds no claim of its own; resolveClaims chooses among the claims
                        // already recorded in actionFlags, or moves play on.
                        case 508:
                            // pass
                            resolveClaims();
                            break;
                        case 816:
                            // win declared
                            actionFlags[eventSeat - 1] = 6;
                            actionCandidates[eventSeat - 1] = (TileList) data[1];
                            if (currentSeat == eventSeat) {
                                claimSeat = eventSeat;
                                settleScore();
                                break;
                            }
                            resolveClaims();
                            break;
                        case 818:
                            // pong claimed
                            actionFlags[eventSeat - 1] = 2;
                            actionCandidates[eventSeat - 1] = (TileList) data[1];
                            resolveClaims();
                            break;
                        case 820:
                            {
                                // kong: 1 on a discard, 2 concealed, otherwise added to a pong
                                int type = (Integer) data[1];
                                TileList meld = (TileList) data[2];
                                if (type == 1) {
                                    actionFlags[eventSeat - 1] = 1;
                                    actionCandidates[eventSeat - 1] = meld;
                                    resolveClaims();
                                    break;
                                }
                                // Every kong that is made holds back two more tiles: here the
                                // concealed and added ones, in resolveClaims a kong on a discard.
                                // After two kongs, drawing stops with 12 tiles left in the wall.
                                reservedTiles += 2;
                                if (type == 2) {
                                    // The table is shown the kong before the player's own hand
                                    // records it, and both receive the same meld list.
                                    game.showConcealedKong(eventSeat, meld);
                                    players[eventSeat - 1].declareConcealedKong(meld);
                                } else {
                                    game.showAddedKong(eventSeat, meld);
                                    players[eventSeat - 1].declareAddedKong((Tile) meld.elementAt(0));
                                }
                                passTurn();
                                break;
                            }
                        case 822:
                            // chow claimed
                            actionFlags[eventSeat - 1] = 3;
                            actionCandidates[eventSeat - 1] = (TileList) data[1];
                            resolveClaims();
                            break;
                        case 828:
                            {
                                // a tile was discarded
                                lastDiscard = (Tile) data[1];
                                boolean canClaim = false;
                                int seat = 1;
                                do {
                                    if (seat + 1 != eventSeat) {
                                        actionFlags[seat] = players[seat].claimKind(lastDiscard);
                                        actionCandidates[seat] = players[seat].claimTiles();
                                        if (actionFlags[seat] != 0) {
                                            canClaim = true;
                                        }
                                    }
                                } while (++seat < 4);
                                int nextPlayer;
                                // With no claim, the seat that plays next may still chow, but only
                                // when it is a computer seat, because a next seat of 1 is skipped.
                                // Example: seat 3 discards, nextSeat gives 2, so seat 2 is asked
                                // canChow and gets code 3 or 0.
                                if (!canClaim && (nextPlayer = nextSeat(eventSeat)) != 1) {
                                    actionFlags[nextPlayer - 1] = players[nextPlayer - 1].canChow(lastDiscard) ? 3 : 0;
                                    actionCandidates[nextPlayer - 1] = players[nextPlayer - 1].claimTiles();
                                }
                                // Only the human's own discards are passed to players[0] through
                                // rememberTile.
                                if (eventSeat == 1) {
                                    players[0].rememberTile(lastDiscard);
                                }
                                // When offerTile returns false, the thread waits 1200 - 200 *
                                // speedLevel ms (800 ms at speed level 2) and resolves claims now.
                                // When it returns true nothing is resolved here; resolution is
                                // left to a later queued event.
                                if (!game.offerTile(eventSeat, lastDiscard, canClaim)) {
                                    sleepMillis(1200 - 200 * canvas.speedLevel);
                                    resolveClaims();
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    eventQueue.removeElementAt(0);
                }
                // Once the queue is empty, the same frame tail as the drawing path runs; continue
                // then skips the setup branch for this pass.
                sleepMillis(1000 / frameRate);
                handleInput();
                canvas.resetKeys();
                canvas.repaint();
                canvas.serviceRepaints();
                continue;
            }
            ticks++;
            if (ticks > 99999) {
                ticks = 0;
            }
            if (canvas.screenMode == 300) {
                // exit dialog
                canvas.repaint();
                canvas.serviceRepaints();
                // Keys are compared with the raw codes -6 and -7. Each key code is set back to 0
                // after use, so the -6 that moves to page 1 is not also read there as a
                // confirmation on the same pass.
                switch (exitPage) {
                    case 0:
                        if (canvas.lastKeyCode == -6) {
                            exitPage = 1;
                            canvas.lastKeyCode = 0;
                        }
                        if (canvas.lastKeyCode == -7) {
                            // Cancel restores the music flag saved when the dialog opened,
                            // restarts playback only when that flag is 1, and returns to the main
                            // menu, screen 13.
                            exitPending = false;
                            canvas.lastKeyCode = 0;
                            if (MahjongCanvas.savedMusic == 1) {
                                MJGame.musicFlag = MahjongCanvas.savedMusic;
                                MJGame.soundPlayer.play();
                            } else {
                                MJGame.musicFlag = MahjongCanvas.savedMusic;
                            }
                            canvas.screenMode = 13;
                        }
                        break;
                    case 1:
                        if (canvas.lastKeyCode == -6) {
                            // A failing platform request is ignored, so game.exit() still runs
                            // after it.
                            try {
                                MJGame.instance.platformRequest("http://games.example");
                            } catch (Exception e1) {}
                            game.exit();
                            canvas.lastKeyCode = 0;
                        }
                        if (canvas.lastKeyCode == -7) {
                            game.exit();
                            canvas.lastKeyCode = 0;
                        }
                        break;
                    default:
                        break;
                }
            } else if (canvas.screenMode != 13 && canvas.screenMode == 44) {
                // the table is set up over several frames
                if (canvas.drawStep == 0) {
                    // Step 0 creates new containers for the round. reservedTiles goes back to 8
                    // here, so kongs made in an earlier round no longer hold back tiles.
                    players = new Player[4];
                    currentSeat = 1;
                    wall = new TileList();
                    reservedTiles = 8;
                    hands = new TileList[4];
                    melds = new TileList[4];
                    actionFlags = new int[4];
                    actionCandidates = new TileList[4];
                    eventQueue = new Vector();
                } else if (canvas.drawStep == 1) {
                    // The wall is built at step 1 and dealt at step 3; the other steps only pass
                    // frames. Setup therefore spans 27 passes, about 2.7 s at 10 frames per
                    // second.
                    buildWall();
                } else if (canvas.drawStep == 3) {
                    dealHands();
                }
                if (canvas.drawStep > 25) {
                    // Past step 25 the round starts: bonus flags and counters reset, players are
                    // built from the dealt hands, and the dealer's turn begins. drawStep returns
                    // to 0 and is then incremented below, but with drawEnabled now false this
                    // branch is not reached again until a reset.
                    canvas.drawStep = 0;
                    canvas.drawEnabled = false;
                    MahjongCanvas.robKongWin = false;
                    MahjongCanvas.kongDrawWin = false;
                    MahjongCanvas.lastTileWin = false;
                    MahjongCanvas.bonusEnabled = false;
                    canvas.turnCount = 0;
                    MahjongCanvas.drawCount = 0;
                    currentSeat = MJGame.dealerSeat;
                    int seat = 0;
                    do {
                        // Each Player gets this thread, its 1-based seat and the hand list dealt
                        // for it.
                        players[seat] = new Player(this, seat + 1, hands[seat]);
                    } while (++seat < 4);
                    game.showHand(hands[0]);
                    // A seat-1 dealer whose dealt hand already wins declares the win at once. For
                    // any other dealer, the same check only sets selfDrawnWin, which settleScore
                    // later reads as a win type.
                    if (MJGame.dealerSeat == 1) {
                        if (game.table.canWin(null)) {
                            MahjongCanvas.heavenlyHand = true;
                            game.table.selfDrawnWin = true;
                            game.declareWin(0);
                        } else {
                            game.table.selfDrawnWin = false;
                            MahjongCanvas.heavenlyHand = false;
                        }
                    } else if (players[MJGame.dealerSeat - 1].canWin(null)) {
                        players[MJGame.dealerSeat - 1].selfDrawnWin = true;
                    } else {
                        players[MJGame.dealerSeat - 1].selfDrawnWin = false;
                    }
                    // A computer dealer's first turn is delayed by 500 ms.
                    if (currentSeat != 1) {
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e1) {}
                    }
                    startTurn();
                    // displayScore is cleared at round start so the result counter begins from 0.
                    canvas.displayScore = 0;
                }
                canvas.drawStep++;
            }
            sleepMillis(1000 / frameRate);
            handleInput();
            canvas.resetKeys();
            canvas.repaint();
            canvas.serviceRepaints();
        }
    }

    /**
     * Deals from the front of the wall, seat 1 first, after buildWall has filled it. Bonus tiles
     * drawn during the deal go to that seat's melds and are not counted in the hand, and each hand
     * is sorted once it is full.
     */
    private void dealHands() {
        game.table.active = false;
        seatCounters = new int[4];
        seatCounters[0] = 0;
        seatCounters[1] = 0;
        seatCounters[2] = 0;
        seatCounters[3] = 0;
        int seat = 0;
        do {
            hands[seat] = new TileList();
            melds[seat] = new TileList();
            // the dealer gets 14 tiles, the others 13; bonus tiles are set aside
            int count = seat + 1 == MJGame.dealerSeat ? 14 : 13;
            int dealt = 0;
            while (dealt < count) {
                Tile tile;
                // Example: if the dealer's third draw is a bonus tile, it goes to melds and dealt
                // stays at 2, so the dealer still ends with 14 non-bonus tiles in hand.
                if ((tile = drawFromWall()).isBonus()) {
                    melds[seat].addElement(tile);
                    continue;
                }
                hands[seat].addElement(tile);
                dealt++;
            }
            Sorter.sort(hands[seat]);
        } while (++seat < 4);
    }

    /**
     * Returns null once the wall holds reservedTiles or fewer. With 8 reserved, a wall of 9 gives
     * one more tile and a wall of 8 gives null; passTurn treats null as the end of the round.
     */
    private Tile drawFromWall() {
        if (wall.size() <= reservedTiles) {
            return null;
        }
        Tile tile = (Tile) wall.elementAt(0);
        wall.removeElementAt(0);
        return tile;
    }

    /**
     * Hands the turn for currentSeat either to the human prompt or to the computer player; every
     * caller sets currentSeat first.
     */
    private void startTurn() {
        if (currentSeat != 1) {
            // AI player's turn
            players[currentSeat - 1].startTurn();
            return;
        }
        // Human player's turn
        game.promptPlayer();
    }

    // Score calculation
    private void settleScore() {
        // Scores the win of claimSeat. A computer winner scores its own hand against eventSeat,
        // and the resulting point deltas are scaled. For a human winner, the result list is
        // actionCandidates[0], filled by the win event. endRound then receives the winner, the
        // result and whether the win came on the winner's own turn.
        try {
            TileList result;
            if (claimSeat != 1) {
                boolean[] flags = new boolean[5];
                flags[0] = players[claimSeat - 1].readyHand;
                flags[1] = players[claimSeat - 1].selfDrawnWin;
                flags[2] = false;
                flags[3] = false;
                flags[4] = false;
                // last is the highest index set in flags, and only indexes 0 and 1 are ever set.
                // readyHand alone therefore leaves winType unchanged. selfDrawnWin makes it 4, or 8
                // when robbedKong is also set.
                int last = -1;
                for (int n = 0; n < 5; n++) {
                    if (flags[n]) {
                        last = n;
                    }
                }
                if (last >= 1 && last <= 4) {
                    winType = last + 3;
                }
                if (last == 1 && players[claimSeat - 1].robbedKong) {
                    winType = 8;
                }
                // scoreHand returns a list whose first entry is a Hashtable holding an Integer
                // "score"; scoreDelta turns that score into per-seat deltas.
                result = players[claimSeat - 1].scoreHand(eventSeat);
                Hashtable scoreEntry = (Hashtable) result.elementAt(0);
                int score = (Integer) scoreEntry.get("score");
                game.deltas = game.scoreDelta(score);
                // After shop item 4 sets skillShown, seat 1's delta for this result cannot fall
                // below 0.
                if (game.deltas[0] < 0 && canvas.skillShown) {
                    game.deltas[0] = 0;
                }
                // Deltas are multiplied by 500; for example, -3 becomes -1500.
                for (int n = 0; n < game.deltas.length; n++) {
                    game.deltas[n] = game.deltas[n] * 500;
                }
            } else {
                result = actionCandidates[claimSeat - 1];
            }
            game.endRound(claimSeat, claimSeat == currentSeat, result);
            // In challenge mode, seat 1's score after endRound sets the outcome: 12000 or more
            // gives resultKind 1, below 0 gives 2, anything between gives 0. Example: 12500 gives
            // 1 and -200 gives 2. Outside challenge mode it is always 0, and the result screen in
            // handleInput acts on this value.
            if (challengeMode) {
                if (game.scores[0] >= 12000) {
                    canvas.resultKind = 1;
                } else if (game.scores[0] < 0) {
                    canvas.resultKind = 2;
                } else {
                    canvas.resultKind = 0;
                }
            } else {
                canvas.resultKind = 0;
            }
            // displayScore restarts at 0 and gains fixed points from the name in the first result
            // entry, then extras. The checks form one else-if chain, so at most one name counts,
            // and a name not listed adds nothing.
            canvas.displayScore = 0;
            Hashtable resultEntry = (Hashtable) canvas.resultData.elementAt(0);
            String name = (String) resultEntry.get("name");
            if (name.equals("\u5e73\u80e1")) {
                canvas.displayScore++;
            } else if (name.equals("\u78b0\u78b0\u80e1")) {
                canvas.displayScore += 2;
            } else if (name.equals("\u6df7\u4e00\u8272")) {
                canvas.displayScore += 2;
            } else if (name.equals("\u6760\u5f00")) {
                canvas.displayScore += 8;
            } else if (name.equals("\u6e05\u4e00\u8272")) {
                canvas.displayScore += 4;
            } else if (name.equals("\u6df7\u78b0")) {
                canvas.displayScore += 4;
            } else if (name.equals("\u6e05\u78b0")) {
                canvas.displayScore += 5;
            } else if (name.equals("\u6df7\u5e7a\u4e5d")) {
                canvas.displayScore += 5;
            } else if (name.equals("\u5c0f\u4e09\u5143")) {
                canvas.displayScore += 5;
            } else if (name.equals("\u5c0f\u56db\u559c")) {
                canvas.displayScore += 5;
            } else if (name.equals("\u5b57\u4e00\u8272")) {
                canvas.displayScore += 6;
            } else if (name.equals("\u6e05\u5e7a\u4e5d")) {
                canvas.displayScore += 6;
            } else if (name.equals("\u5927\u4e09\u5143")) {
                canvas.displayScore += 6;
            } else if (name.equals("\u5927\u56db\u559c")) {
                canvas.displayScore += 6;
            } else if (name.equals("\u5341\u4e09\u5e7a")) {
                canvas.displayScore += 6;
            }
            // The two opening-hand flags add 6 points each, whether or not bonusEnabled is set.
            if (MahjongCanvas.heavenlyHand) {
                canvas.displayScore += 6;
            }
            if (MahjongCanvas.earthlyHand) {
                canvas.displayScore += 6;
            }
            // The remaining extras count only while bonusEnabled is set: 1 for a self-drawn win by
            // actingSeat, 2 for lastTileWin, and 1 each for kongDrawWin and robKongWin. For seat 1
            // the self-drawn flag is read from game.table; other seats use their player. Example:
            // a name worth 2 plus a self-drawn win with bonuses on gives 3.
            if ((MJGame.actingSeat == 1 && game.table.selfDrawnWin
                    || MJGame.actingSeat != 1 && game.gameThread.players[MJGame.actingSeat - 1].selfDrawnWin)
                    && MahjongCanvas.bonusEnabled) {
                canvas.displayScore++;
            }
            if (MahjongCanvas.lastTileWin && MahjongCanvas.bonusEnabled) {
                canvas.displayScore += 2;
            }
            if (MahjongCanvas.kongDrawWin && MahjongCanvas.bonusEnabled) {
                canvas.displayScore++;
            }
            if (MahjongCanvas.robKongWin && MahjongCanvas.bonusEnabled) {
                canvas.displayScore++;
            }
        } catch (Exception e1) {
            // Any exception during settlement is printed and swallowed, leaving whatever state was
            // set before it.
            e1.printStackTrace();
        }
    }

    /**
     * Tiles still drawable: 30 in the wall with 10 reserved leaves 20. The result is 0 or less
     * exactly when drawFromWall would return null.
     */
    final int tilesLeft() {
        return wall.size() - reservedTiles;
    }

    // Claims on a discard are served in order: win, pong, kong, chow
    private void resolveClaims() {
        // Each search starts at the seat after currentSeat and checks three seats, so the current
        // seat never matches; with currentSeat 1 the order is 4, 3, 2. The first seat carrying the
        // wanted code takes the claim, and a lower-ranked search runs only when every higher one
        // found no seat.
        int seat = nextSeat(currentSeat);
        int tries = 0;
        int found;
        while (true) {
            if (actionFlags[seat - 1] == 6) {
                found = seat;
                break;
            }
            seat = nextSeat(seat);
            if (++tries >= 3) {
                found = 0;
                break;
            }
        }
        claimSeat = found;
        int action;
        if (found == 0) {
            seat = nextSeat(currentSeat);
            tries = 0;
            while (true) {
                if (actionFlags[seat - 1] == 2) {
                    found = seat;
                    break;
                }
                seat = nextSeat(seat);
                if (++tries >= 3) {
                    found = 0;
                    break;
                }
            }
            claimSeat = found;
            if (found != 0) {
                // Pong: the claimer takes lastDiscard and the table shows the meld. The turn then
                // passes to the claimer through startTurn with no draw.
                sleepMillis(300L);
                players[claimSeat - 1].pong(lastDiscard, actionCandidates[claimSeat - 1]);
                game.showPong(claimSeat, lastDiscard, actionCandidates[claimSeat - 1]);
                currentSeat = claimSeat;
                startTurn();
                action = 2;
            } else {
                seat = nextSeat(currentSeat);
                tries = 0;
                while (true) {
                    if (actionFlags[seat - 1] == 1) {
                        found = seat;
                        break;
                    }
                    seat = nextSeat(seat);
                    if (++tries >= 3) {
                        found = 0;
                        break;
                    }
                }
                claimSeat = found;
                if (found != 0) {
                    sleepMillis(300L);
                    // Kong on a discard: two more tiles are reserved, and the claimer then draws a
                    // replacement through passTurn.
                    players[claimSeat - 1].kong(lastDiscard, actionCandidates[claimSeat - 1]);
                    reservedTiles += 2;
                    game.showKong(claimSeat, lastDiscard, actionCandidates[claimSeat - 1]);
                    currentSeat = claimSeat;
                    passTurn();
                    action = 1;
                } else {
                    seat = nextSeat(currentSeat);
                    tries = 0;
                    while (true) {
                        if (actionFlags[seat - 1] == 3) {
                            found = seat;
                            break;
                        }
                        seat = nextSeat(seat);
                        if (++tries >= 3) {
                            found = 0;
                            break;
                        }
                    }
                    claimSeat = found;
                    if (found != 0) {
                        // Chow: as with a pong, the claimer takes the tile and starts its turn
                        // without a draw.
                        sleepMillis(300L);
                        players[claimSeat - 1].chow(lastDiscard, actionCandidates[claimSeat - 1]);
                        game.showChow(claimSeat, lastDiscard, actionCandidates[claimSeat - 1]);
                        currentSeat = claimSeat;
                        startTurn();
                        action = 3;
                    } else {
                        action = 0;
                    }
                }
            }
        } else {
            // A win ends the round through settleScore, which scores the claimSeat set just above.
            sleepMillis(300L);
            settleScore();
            action = 6;
        }
        int n = 0;
        // All four flags are cleared whatever happened, so no claim carries over to the next
        // discard.
        do {
            actionFlags[n] = 0;
        } while (++n < 4);
        if (action != 0) {
            return;
        }
        // nobody claimed: the seat after the discarder draws
        currentSeat = eventSeat;
        // eventSeat here is the seat of the last event that carried data. For example, if seat 3
        // discarded, seat 2 draws next.
        currentSeat = nextSeat(currentSeat);
        passTurn();
    }

    /**
     * Synchronized like postEvent. It resets every player that was created, then empties and drops
     * the wall and the game link, so getGame returns null afterwards. It needs the players array
     * and wall made by the table setup.
     */
    protected final synchronized void dispose() {
        int n = 0;
        do {
            if (players[n] != null) {
                players[n].reset();
            }
        } while (++n < 4);
        wall.removeAllElements();
        wall = null;
        game = null;
    }

    /**
     * Appends an event in the format run() expects. The code is boxed as an Integer, and data is
     * stored only when non-null, so run() finds no "data" for a null argument and keeps the
     * previous eventSeat. notifyAll wakes any thread waiting on this object; the synchronized
     * method holds the monitor that notifyAll requires.
     */
    public final synchronized void postEvent(int code, Object[] data) {
        Hashtable hashtable = new Hashtable();
        hashtable.put("code", new Integer(code));
        if (data != null) {
            hashtable.put("data", data);
        }
        eventQueue.addElement(hashtable);
        notifyAll();
    }

    /**
     * Returns the seat that plays after the given one: 1 goes to 4, any other seat to seat minus
     * 1, so play runs 1, 4, 3, 2, 1. Input outside 1 to 4 is not checked.
     */
    private static int nextSeat(int seat) {
        if (seat == 1) {
            return 4;
        }
        return seat - 1;
    }

    // Draws for the current seat until a non-bonus tile comes; ends the round when the wall is empty
    private void passTurn() {
        // done and result work as flags. A bonus draw leaves done at 0, so the loop draws again,
        // and every drawn tile, bonus or not, is shown and given to the player. Example: a bonus
        // tile then a plain tile means two draws before startTurn.
        int done = 0;
        int result;
        while (true) {
            if (done != 0) {
                result = 1;
                break;
            }
            Tile tile;
            if ((tile = drawFromWall()) == null) {
                result = 0;
                break;
            }
            game.drawTile(currentSeat, tile);
            players[currentSeat - 1].drawTile(tile);
            if (!tile.isBonus()) {
                done = 1;
            }
        }
        if (result == 0) {
            // An empty wall ends the round with seat 0, the same value resolveClaims uses for no
            // claimer, and an empty result list.
            game.endRound(0, false, new TileList());
            return;
        }
        startTurn();
    }

    /**
     * Reads the canvas key state once per pass and acts on canvas.screenMode. Most branches change
     * screenMode or nextScreen and set flags that the canvas draws from; screen 104 is the loading
     * screen leading to nextScreen. Screens 10 and 11 only react to keyCode 1. Any exception is
     * swallowed, so a failing step just drops that pass's input.
     */
    private void handleInput() {
        try {
            if (canvas.screenMode != 10 && canvas.screenMode != 11) {
                if (canvas.screenMode == 12) {
                    // On screen 12, keyCode 1 jumps to the main menu, and the splash advances on
                    // every pass whatever the key.
                    if (canvas.keyCode == 1) {
                        canvas.screenMode = 13;
                    }
                    canvas.advanceSplash();
                } else if (canvas.screenMode == 103) {
                    // Fire or the left soft key turns music on, and the right soft key turns it
                    // off. Both reset sound, set 10 frames per second, pick a random loading phase
                    // and go to loading screen 104 bound for the menu.
                    if (canvas.gameFireState != 1 && canvas.leftSoftKey != 1) {
                        if (canvas.rightSoftKey == 1) {
                            MahjongCanvas.resetSound();
                            MJGame.musicFlag = 0;
                            MahjongCanvas.savedMusic = 0;
                            canvas.nextScreen = 13;
                            frameRate = 10;
                            MJGame.soundPlayer.stop();
                            canvas.loadPhase = Math.abs(random.nextInt()) % 6;
                            canvas.screenMode = 104;
                        }
                    } else {
                        MahjongCanvas.resetSound();
                        MJGame.musicFlag = 1;
                        MahjongCanvas.savedMusic = 1;
                        canvas.nextScreen = 13;
                        canvas.effectIndex = 0;
                        frameRate = 10;
                        MJGame.soundPlayer.play();
                        canvas.loadPhase = Math.abs(random.nextInt()) % 6;
                        canvas.screenMode = 104;
                    }
                } else if (canvas.screenMode == 104) {
                    // Images for the target screen load when loadPercent reaches 3. Screen 44 gets
                    // game and menu images, plus result images in challenge mode. Screen 13 gets
                    // logo images and restarts music when it is on. Screen 102 gets the text
                    // image.
                    if (canvas.loadPercent == 3) {
                        if (canvas.nextScreen == 44) {
                            canvas.loadGameImages();
                            canvas.loadMenuImages();
                            if (challengeMode) {
                                canvas.loadResultImages();
                            }
                        } else if (canvas.nextScreen == 13) {
                            frameRate = 10;
                            canvas.loadPhase = Math.abs(random.nextInt()) % 6;
                            if (MJGame.musicFlag == 1) {
                                MJGame.soundPlayer.play();
                            }
                            canvas.loadLogoImages();
                        } else if (canvas.nextScreen != 101 && canvas.nextScreen == 102) {
                            canvas.loadTextImage();
                        }
                    }
                } else if (canvas.screenMode == 106) {
                    // Screen 106 moves on to 103 once fadeCounter passes 40, and screen 105 is not
                    // handled here.
                    if (MahjongCanvas.fadeCounter > 40) {
                        canvas.screenMode = 103;
                    }
                } else if (canvas.screenMode != 105) {
                    if (canvas.screenMode == 100) {
                        // Left and right cycle selectedSeat through 1 to 4 with wrap; left from 1
                        // gives 4, and right from 4 gives 1.
                        if (canvas.gameLeftState == 1) {
                            canvas.leftHeld = true;
                            canvas.selectedSeat--;
                            if (canvas.selectedSeat < 1) {
                                canvas.selectedSeat = 4;
                            }
                        } else if (canvas.gameRightState == 1) {
                            canvas.rightHeld = true;
                            canvas.selectedSeat++;
                            if (canvas.selectedSeat > 4) {
                                canvas.selectedSeat = 1;
                            }
                        } else if (canvas.gameFireState != 1 && canvas.leftSoftKey != 1) {
                            if (canvas.rightSoftKey == 1) {
                                canvas.nextScreen = 13;
                                canvas.screenMode = 104;
                                canvas.releaseSeatImages();
                                canvas.menuIndex = 1;
                                challengeMode = false;
                            }
                        } else {
                            // Fire loads the number image and, with a seat selected, goes through
                            // loading to the table (44). A challenge also resets all four scores
                            // to 10000.
                            MahjongCanvas.numberImage = canvas.loadImage("res1", "num.png");
                            if (canvas.selectedSeat != 0) {
                                canvas.nextScreen = 44;
                                canvas.drawStep = 0;
                                MahjongCanvas.fromGame = false;
                                canvas.screenMode = 104;
                                canvas.gameFireState = 0;
                                canvas.leftSoftKey = 0;
                                canvas.releaseSeatImages();
                            }
                            if (challengeMode && canvas.selectedSeat != 0) {
                                game.scores[0] = 10000;
                                game.scores[1] = 10000;
                                game.scores[2] = 10000;
                                game.scores[3] = 10000;
                            }
                        }
                    } else if (canvas.screenMode == 200) {
                        // Fire or the left soft key keeps music on without starting playback; the
                        // right soft key turns it off and stops playback. Both return to the table
                        // with the pause menu open.
                        if (canvas.gameFireState != 1 && canvas.leftSoftKey != 1) {
                            if (canvas.rightSoftKey == 1) {
                                MJGame.musicFlag = 0;
                                MahjongCanvas.savedMusic = 0;
                                MJGame.soundPlayer.stop();
                                canvas.screenMode = 1;
                                menuOpen = true;
                            }
                        } else {
                            MJGame.musicFlag = 1;
                            MahjongCanvas.savedMusic = 1;
                            canvas.screenMode = 1;
                            menuOpen = true;
                        }
                    } else if (canvas.screenMode == 101) {
                        // The bitwise | evaluates both key tests, and levelCursor stays within 0
                        // to 3; the right soft key leaves for the menu with index 5.
                        if ((canvas.gameLeftState == 1 | canvas.key4State == 1) && levelCursor > 0) {
                            levelCursor--;
                        }
                        if ((canvas.gameRightState == 1 | canvas.key6State == 1) && levelCursor < 3) {
                            levelCursor++;
                        }
                        if (canvas.gameFireState != 1 && canvas.leftSoftKey != 1 && canvas.rightSoftKey == 1) {
                            canvas.nextScreen = 13;
                            canvas.screenMode = 104;
                            MahjongCanvas.collectGarbage();
                            canvas.menuIndex = 5;
                        }
                    } else if (canvas.screenMode == 102) {
                        // Fire or the left soft key moves to screen 105 with menu index 10 and
                        // releases the text image.
                        if (canvas.gameFireState == 1 || canvas.leftSoftKey == 1) {
                            canvas.menuIndex = 10;
                            canvas.screenMode = 105;
                            MahjongCanvas.releaseTextImage();
                        }
                    } else if (canvas.screenMode == 13) {
                        // main menu
                        if (canvas.gameLeftState != 1 && canvas.gameUpState != 1) {
                            if (canvas.gameRightState != 1 && canvas.gameDownState != 1) {
                                // Left or up moves the menu index back, right or down moves it
                                // forward, and fire acts on the current index.
                                if (canvas.gameFireState == 1 || canvas.leftSoftKey == 1) {
                                    // Index 0 starts a normal game. Saved scores load with "10000"
                                    // as the default for each seat, so a first run begins at 10000
                                    // each. The loading screen then leads to the table.
                                    if (canvas.menuIndex == 0) {
                                        canvas.drawStep = 0;
                                        MahjongCanvas.fromGame = false;
                                        canvas.menuIndex = 8;
                                        canvas.gameFireState = 0;
                                        canvas.leftSoftKey = 0;
                                        canvas.nextScreen = 44;
                                        popupHeight = 0;
                                        game.scores[0] = Integer.parseInt(MJGame.loadSetting("score0", "10000", false));
                                        game.scores[1] = Integer.parseInt(MJGame.loadSetting("score1", "10000", false));
                                        game.scores[2] = Integer.parseInt(MJGame.loadSetting("score2", "10000", false));
                                        game.scores[3] = Integer.parseInt(MJGame.loadSetting("score3", "10000", false));
                                        canvas.releaseTitleImages();
                                        canvas.loadPhase = Math.abs(random.nextInt()) % 6;
                                        canvas.screenMode = 104;
                                    } else if (canvas.menuIndex == 1) {
                                        // Index 1 enters challenge mode, sets nextScreen 102 and
                                        // preselects seat 1; screenMode itself is not changed in
                                        // this branch.
                                        challengeMode = true;
                                        canvas.loadPhase = Math.abs(random.nextInt()) % 6;
                                        canvas.nextScreen = 102;
                                        canvas.releaseMenuImages();
                                        canvas.releaseTitleImages();
                                        canvas.selectedSeat = 1;
                                    } else if (canvas.menuIndex == 2) {
                                        // Index 2 starts a BackgroundTask on its own thread, then
                                        // pauses this loop for 100 ms.
                                        new Thread(new BackgroundTask(this)).start();
                                        try {
                                            Thread.sleep(100L);
                                        } catch (InterruptedException e1) {
                                            e1.printStackTrace();
                                        }
                                    } else if (canvas.menuIndex == 3) {
                                        // Indexes 3 and 4 form one music entry: 3 turns music on
                                        // and becomes 4, and 4 turns it off and becomes 3.
                                        canvas.menuIndex = 4;
                                        MJGame.musicFlag = 1;
                                        MJGame.soundPlayer.play();
                                    } else if (canvas.menuIndex == 4) {
                                        canvas.menuIndex = 3;
                                        MJGame.musicFlag = 0;
                                        MJGame.soundPlayer.stop();
                                    } else if (canvas.menuIndex == 5) {
                                        canvas.releaseMenuImages();
                                        canvas.scrollLine = 0;
                                        canvas.scrollDone = false;
                                    } else if (canvas.menuIndex == 6) {
                                        canvas.nextScreen = 101;
                                        canvas.releaseMenuImages();
                                        canvas.loadPhase = Math.abs(random.nextInt()) % 6;
                                    } else if (canvas.menuIndex == 7) {
                                        // Indexes 7 and 9 load the help text, and 8 loads the rule
                                        // text. Each calls setTextArea(140, 160) and resets every
                                        // text and scroll position to the start.
                                        canvas.releaseMenuImages();
                                        canvas.clearText();
                                        canvas.setText(canvas.helpText);
                                        canvas.setTextArea(140, 160);
                                        canvas.textLine = 0;
                                        canvas.pageIndex = 0;
                                        canvas.textIndex = 0;
                                        canvas.scrollLine = 0;
                                        canvas.scrollDone = false;
                                    } else if (canvas.menuIndex == 8) {
                                        canvas.releaseMenuImages();
                                        canvas.clearText();
                                        canvas.setText(canvas.ruleText);
                                        canvas.setTextArea(140, 160);
                                        canvas.textLine = 0;
                                        canvas.pageIndex = 0;
                                        canvas.textIndex = 0;
                                        canvas.scrollLine = 0;
                                        canvas.scrollDone = false;
                                    } else if (canvas.menuIndex == 9) {
                                        canvas.releaseMenuImages();
                                        canvas.clearText();
                                        canvas.setText(canvas.helpText);
                                        canvas.setTextArea(140, 160);
                                        canvas.textLine = 0;
                                        canvas.pageIndex = 0;
                                        canvas.textIndex = 0;
                                        canvas.scrollLine = 0;
                                        canvas.scrollDone = false;
                                    } else if (canvas.menuIndex == 10) {
                                        // Index 10 saves the music flag for a later cancel,
                                        // silences playback and opens exit dialog 300.
                                        exitPending = true;
                                        MahjongCanvas.savedMusic = MJGame.musicFlag;
                                        MJGame.musicFlag = 0;
                                        MJGame.soundPlayer.stop();
                                        canvas.screenMode = 300;
                                    }
                                }
                            } else {
                                // Moving forward skips index 6 and shows only the music entry that
                                // matches musicFlag. From 2 with music on, 3 becomes 4; from 3
                                // with music off, 4 becomes 5; past 10 wraps to 0.
                                canvas.menuIndex++;
                                if (canvas.menuIndex == 3) {
                                    if (MJGame.musicFlag == 1) {
                                        canvas.menuIndex = 4;
                                    } else if (MJGame.musicFlag == 0) {
                                        canvas.menuIndex = 3;
                                    }
                                }
                                if (MJGame.musicFlag == 0 && canvas.menuIndex == 4) {
                                    canvas.menuIndex = 5;
                                }
                                if (canvas.menuIndex > 10) {
                                    canvas.menuIndex = 0;
                                }
                                if (canvas.menuIndex == 6) {
                                    canvas.menuIndex = 7;
                                }
                                // Clearing the direction state makes one press move one step.
                                canvas.gameRightState = 0;
                            }
                        } else {
                            // Moving back mirrors this. From 5 with music off, 4 becomes 3; from 4
                            // with music on, 3 becomes 2; below 0 wraps to 10; and 6 becomes 5.
                            canvas.menuIndex--;
                            if (canvas.menuIndex == 4) {
                                if (MJGame.musicFlag == 1) {
                                    canvas.menuIndex = 4;
                                } else if (MJGame.musicFlag == 0) {
                                    canvas.menuIndex = 3;
                                }
                            }
                            if (MJGame.musicFlag == 1 && canvas.menuIndex == 3) {
                                canvas.menuIndex = 2;
                            }
                            if (canvas.menuIndex < 0) {
                                canvas.menuIndex = 10;
                            }
                            if (canvas.menuIndex == 6) {
                                canvas.menuIndex = 5;
                            }
                            canvas.gameLeftState = 0;
                        }
                    } else if (canvas.screenMode == 16) {
                        // The right soft key returns to the table with the pause menu open if the
                        // text was opened from the game; otherwise it returns through loading to
                        // menu index 7. Up and down scroll the text.
                        if (canvas.rightSoftKey == 1) {
                            if (MahjongCanvas.fromGame) {
                                canvas.screenMode = 1;
                                menuOpen = true;
                                MahjongCanvas.fromGame = false;
                                canvas.requestRedraw();
                            } else {
                                canvas.screenMode = 104;
                                canvas.menuIndex = 7;
                                menuOpen = false;
                                canvas.requestRedraw();
                            }
                        } else if (canvas.gameUpState == 1) {
                            canvas.scrollUp();
                        } else if (canvas.gameDownState == 1) {
                            canvas.scrollDown();
                        }
                    } else if (canvas.screenMode == 107) {
                        // Screen 107 goes back through loading to menu index 9.
                        if (canvas.rightSoftKey == 1) {
                            canvas.screenMode = 104;
                            canvas.menuIndex = 9;
                            menuOpen = false;
                            canvas.requestRedraw();
                        }
                    } else if (canvas.screenMode == 17) {
                        // Same handling as screen 16, but returning to menu index 8 when not
                        // opened from the game.
                        if (canvas.rightSoftKey == 1) {
                            if (MahjongCanvas.fromGame) {
                                canvas.screenMode = 1;
                                menuOpen = true;
                                MahjongCanvas.fromGame = false;
                                canvas.requestRedraw();
                            } else {
                                canvas.screenMode = 104;
                                canvas.menuIndex = 8;
                                menuOpen = false;
                                canvas.requestRedraw();
                            }
                        } else if (canvas.gameUpState == 1) {
                            canvas.scrollUp();
                        } else if (canvas.gameDownState == 1) {
                            canvas.scrollDown();
                        }
                    } else if (canvas.screenMode == 18) {
                        // Screen 18 goes back through loading to menu index 5.
                        if (canvas.rightSoftKey == 1) {
                            canvas.screenMode = 104;
                            canvas.menuIndex = 5;
                            canvas.requestRedraw();
                        }
                    } else if (canvas.screenMode == 2) {
                        // round result
                        if (canvas.gameFireState != 1 && canvas.leftSoftKey != 1) {
                            // The right soft key goes to screen 37. Fire clears the result
                            // animation, tips and shop effects, then acts on resultKind.
                            if (canvas.rightSoftKey == 1) {
                                canvas.screenMode = 37;
                            }
                        } else {
                            canvas.animFrame = 0;
                            canvas.resultTimer = 0;
                            canvas.displayScore = 0;
                            canvas.tipRequested = false;
                            canvas.tipVisible = false;
                            bonusActive = false;
                            canvas.skillShown = false;
                            // On a challenge win, the seat chosen at selection is marked in
                            // opponentUnlocked and saved under its "mm" setting. The round state
                            // is then released and play returns to the menu through the loading
                            // screen.
                            if (canvas.resultKind == 1 && challengeMode) {
                                if (canvas.selectedSeat == 1) {
                                    MJGame.saveSetting("mm1", "1", false);
                                    game.opponentUnlocked[0] = 1;
                                } else if (canvas.selectedSeat == 2) {
                                    game.opponentUnlocked[1] = 1;
                                    MJGame.saveSetting("mm2", "1", false);
                                } else if (canvas.selectedSeat == 3) {
                                    game.opponentUnlocked[2] = 1;
                                    MJGame.saveSetting("mm3", "1", false);
                                } else if (canvas.selectedSeat == 4) {
                                    game.opponentUnlocked[3] = 1;
                                    MJGame.saveSetting("mm4", "1", false);
                                }
                                canvas.nextScreen = 13;
                                canvas.menuIndex = 1;
                                canvas.screenMode = 104;
                                challengeMode = false;
                                canvas.drawEnabled = true;
                                canvas.busy = false;
                                canvas.showResult = false;
                                canvas.drawStep = 0;
                                // Players, wall, lists and deltas are released as resetTable does,
                                // but the screen stays 104, so play returns to the menu instead of
                                // a new table.
                                for (int n = 0; n < 4; n++) {
                                    if (players[n] != null) {
                                        players[n].reset();
                                    }
                                }
                                wall.removeAllElements();
                                wall = null;
                                hands = null;
                                melds = null;
                                actionFlags = null;
                                actionCandidates = null;
                                eventQueue = null;
                                game.table = new TableState();
                                for (int n = 0; n < 4; n++) {
                                    game.deltas[n] = 0;
                                }
                                bonusActive = false;
                                canvas.skillShown = false;
                            } else if (canvas.resultKind == 2 && challengeMode) {
                                // A challenge loss, resultKind 2, tears down the same way without
                                // unlocking anything.
                                challengeMode = false;
                                canvas.nextScreen = 13;
                                canvas.screenMode = 104;
                                canvas.menuIndex = 1;
                                canvas.drawEnabled = true;
                                canvas.busy = false;
                                canvas.showResult = false;
                                canvas.drawStep = 0;
                                for (int n = 0; n < 4; n++) {
                                    if (players[n] != null) {
                                        players[n].reset();
                                    }
                                }
                                wall.removeAllElements();
                                wall = null;
                                hands = null;
                                melds = null;
                                actionFlags = null;
                                actionCandidates = null;
                                eventQueue = null;
                                game.table = new TableState();
                                for (int n = 0; n < 4; n++) {
                                    game.deltas[n] = 0;
                                }
                                bonusActive = false;
                                canvas.skillShown = false;
                            }
                            // resultKind 0 continues play. Unless dealerStays is set, the dealer
                            // passes to TableState.nextDealer and roundCount grows; resetTable
                            // with drawStep 0 then rebuilds the table. Only when showResult is
                            // clear does canvas.resetRound run first.
                            if (canvas.resultKind == 0) {
                                if (canvas.showResult) {
                                    canvas.markedTile = -1;
                                    canvas.displayScore = 0;
                                    MahjongCanvas.claimTile = null;
                                    if (!game.dealerStays) {
                                        MJGame.dealerSeat = TableState.nextDealer(MJGame.dealerSeat);
                                        MJGame.roundCount++;
                                    }
                                    canvas.busy = false;
                                    resetTable();
                                    canvas.screenMode = 44;
                                    canvas.drawStep = 0;
                                    canvas.showResult = false;
                                    canvas.nextRoundPending = false;
                                } else {
                                    canvas.resetRound();
                                    canvas.markedTile = -1;
                                    MahjongCanvas.claimTile = null;
                                    if (!game.dealerStays) {
                                        MJGame.dealerSeat = TableState.nextDealer(MJGame.dealerSeat);
                                        MJGame.roundCount++;
                                    }
                                    canvas.busy = false;
                                    canvas.showResult = false;
                                    resetTable();
                                    canvas.screenMode = 44;
                                    canvas.drawStep = 0;
                                }
                            }
                        }
                    } else if (canvas.screenMode == 4) {
                        // Key 9 closes this view, back to the table (1) when not busy or to screen
                        // 37 when busy. Screen 37 sends key 9 back here with busy set.
                        if (canvas.key9State == 1) {
                            if (!canvas.busy) {
                                canvas.screenMode = 1;
                            } else {
                                canvas.screenMode = 37;
                            }
                            canvas.key9State = 0;
                        }
                    } else if (canvas.screenMode == 37) {
                        if (canvas.gameFireState != 1 && canvas.leftSoftKey != 1) {
                            if (canvas.key9State == 1) {
                                canvas.busy = true;
                                canvas.screenMode = 4;
                                canvas.markedTile = -1;
                                canvas.key9State = 0;
                            }
                        } else {
                            // With showResult set, fire opens result screen 2, loading the cards
                            // image only if it is missing. Otherwise it starts the next round the
                            // same way the result screen does.
                            if (canvas.showResult) {
                                if (MahjongCanvas.cardsImage == null) {
                                    MahjongCanvas.cardsImage = canvas.loadImage("res1", "cards.png");
                                }
                                canvas.screenMode = 2;
                            } else {
                                canvas.markedTile = -1;
                                MahjongCanvas.claimTile = null;
                                if (!game.dealerStays) {
                                    MJGame.dealerSeat = TableState.nextDealer(MJGame.dealerSeat);
                                    MJGame.roundCount++;
                                }
                                canvas.busy = false;
                                resetTable();
                                canvas.screenMode = 44;
                                canvas.drawStep = 0;
                            }
                            canvas.markedTile = -1;
                        }
                    } else if (canvas.screenMode == 301) {
                        // quit to menu
                        if (canvas.leftSoftKey == 2) {
                            // Left soft key state 2 confirms the quit, releasing the round and the
                            // game and result images on the way to the menu. Right soft key state
                            // 2 returns to the table.
                            canvas.nextScreen = 13;
                            MahjongCanvas.userInputEnabled = false;
                            canvas.menuIndex = 0;
                            menuOpen = false;
                            challengeMode = false;
                            canvas.drawEnabled = true;
                            canvas.busy = false;
                            canvas.showResult = false;
                            canvas.drawStep = 0;
                            for (int n = 0; n < 4; n++) {
                                if (players[n] != null) {
                                    players[n].reset();
                                }
                            }
                            wall.removeAllElements();
                            wall = null;
                            hands = null;
                            melds = null;
                            actionFlags = null;
                            actionCandidates = null;
                            eventQueue = null;
                            game.table = new TableState();
                            for (int n = 0; n < 4; n++) {
                                game.deltas[n] = 0;
                            }
                            canvas.screenMode = 104;
                            canvas.releaseGameImages();
                            MahjongCanvas.releaseResultImages();
                            bonusActive = false;
                            canvas.skillShown = false;
                        } else if (canvas.rightSoftKey == 2) {
                            canvas.screenMode = 1;
                        }
                    } else if (canvas.screenMode == 1) {
                        // in game
                        if (!menuOpen && canvas.choiceMode == 0 && !skillMode) {
                            // idleTicks counts only while no pause menu, claim choice or shop is
                            // open.
                            idleTicks++;
                        }
                        if (canvas.leftSoftKey == 1) {
                            // Opening the pause menu saves musicFlag so resuming can restore it,
                            // then stops playback. The return skips the rest of this pass's input.
                            menuOpen = true;
                            canvas.leftSoftKey = 0;
                            popupHeight = 0;
                            popupStep = 0;
                            popupClosing = false;
                            MahjongCanvas.savedMusic = MJGame.musicFlag;
                            MJGame.musicFlag = 0;
                            MJGame.soundPlayer.stop();
                            return;
                        }
                        if (canvas.rightSoftKey == 3) {
                            // Right soft key state 3 backs out. An active item returns to ready
                            // with swapIndex 0, and if the shop is open every shop field is
                            // cleared.
                            if (skillActive) {
                                skillReady = true;
                                swapIndex = 0;
                                skillActive = false;
                            }
                            if (skillMode) {
                                skillMode = false;
                                skillActive = false;
                                skillReady = false;
                                skillTargeting = false;
                                shopItem = 0;
                                swapIndex = 0;
                            }
                        } else {
                            if (canvas.key9State == 1) {
                                canvas.screenMode = 4;
                                canvas.markedTile = -1;
                                canvas.key9State = 0;
                                return;
                            }
                            // Key 7 opens the shop only outside the pause menu and while
                            // shopLocked is clear.
                            if (canvas.key7State == 1 && !menuOpen && !canvas.shopLocked) {
                                skillMode = true;
                                skillReady = true;
                                return;
                            }
                            // The numeric key states choose what a key acts on: 2 drives
                            // pauseIndex (0 to 4), 3 shopItem (0 to 4), 4 swapIndex and 5 swapRow
                            // (0 to 2). The bitwise | tests both the direction key and its number
                            // key.
                            if (canvas.gameLeftState == 3 | canvas.key4State == 3) {
                                if (skillMode && !skillActive && shopItem > 0) {
                                    shopItem--;
                                }
                            } else if (canvas.gameLeftState == 4 | canvas.key4State == 4) {
                                if (swapIndex > 0) {
                                    swapIndex--;
                                }
                            } else if (canvas.gameRightState == 3 | canvas.key6State == 3) {
                                if (skillMode && !skillActive && shopItem < 4) {
                                    shopItem++;
                                }
                            } else if (canvas.gameRightState == 4 | canvas.key6State == 4) {
                                // swapIndex stops at the last tile of hands[swapRow + 1].
                                if (swapIndex < hands[swapRow + 1].size() - 1) {
                                    swapIndex++;
                                }
                            } else if (canvas.gameDownState == 2 | canvas.key8State == 2) {
                                if (pauseIndex < 4) {
                                    pauseIndex++;
                                }
                            } else if (canvas.gameUpState == 2 | canvas.key2State == 2) {
                                if (pauseIndex > 0) {
                                    pauseIndex--;
                                }
                            } else if (canvas.gameFireState == 2 | canvas.key5State == 2 | canvas.leftSoftKey == 2) {
                                // Fire on pause row 0 resumes: drawing is disabled so the event
                                // path runs again, and music returns if it was on.
                                if (pauseIndex == 0) {
                                    menuOpen = false;
                                    popupHeight = 0;
                                    popupStep = 0;
                                    canvas.drawEnabled = false;
                                    popupClosing = true;
                                    // The assignment restores musicFlag from savedMusic, and
                                    // playback starts only when that value is 1.
                                    if ((MJGame.musicFlag = MahjongCanvas.savedMusic) == 1) {
                                        MJGame.soundPlayer.play();
                                    }
                                } else if (pauseIndex == 1) {
                                    canvas.screenMode = 200;
                                    menuOpen = false;
                                } else if (pauseIndex == 2) {
                                    // Rows 2 and 3 open the help or rule text with fromGame set,
                                    // so the text screens return to the table.
                                    MahjongCanvas.fromGame = true;
                                    MahjongCanvas.userInputEnabled = false;
                                    canvas.clearText();
                                    canvas.setText(canvas.helpText);
                                    canvas.setTextArea(140, 160);
                                    canvas.textLine = 0;
                                    canvas.pageIndex = 0;
                                    canvas.textIndex = 0;
                                    canvas.menuIndex = 7;
                                    canvas.screenMode = 105;
                                    canvas.scrollLine = 0;
                                    canvas.scrollDone = false;
                                    menuOpen = false;
                                } else if (pauseIndex == 3) {
                                    MahjongCanvas.userInputEnabled = false;
                                    canvas.clearText();
                                    canvas.setText(canvas.ruleText);
                                    canvas.setTextArea(140, 160);
                                    canvas.textLine = 0;
                                    canvas.pageIndex = 0;
                                    canvas.textIndex = 0;
                                    canvas.menuIndex = 8;
                                    canvas.screenMode = 105;
                                    canvas.scrollLine = 0;
                                    canvas.scrollDone = false;
                                    MahjongCanvas.fromGame = true;
                                    menuOpen = false;
                                } else if (pauseIndex == 4) {
                                    canvas.screenMode = 301;
                                    if ((MJGame.musicFlag = MahjongCanvas.savedMusic) == 1) {
                                        MJGame.soundPlayer.play();
                                    }
                                }
                            } else if (canvas.gameFireState == 4 | canvas.key5State == 4 | canvas.leftSoftKey == 4) {
                                // shop purchase confirmed
                                if (skillActive) {
                                    // Costs and effects: item 1 costs 1700 and swaps a tile
                                    // through chooseTile; item 0 costs 1000 and sets bonusActive;
                                    // item 2 costs 800 and redeals through resetTable to screen
                                    // 44; item 3 costs 1500 and shows all three opponent hands;
                                    // item 4 costs 800 and sets skillShown. Nothing is charged
                                    // unless skillActive is set.
                                    if (shopItem == 1) {
                                        canvas.chooseTile(swapIndex);
                                        game.scores[0] -= 1700;
                                        canvas.shopLocked = false;
                                    } else if (shopItem == 0) {
                                        bonusActive = true;
                                        game.scores[0] -= 1000;
                                        canvas.shopLocked = false;
                                    } else if (shopItem == 2) {
                                        canvas.screenMode = 44;
                                        canvas.drawStep = 0;
                                        canvas.showResult = false;
                                        canvas.markedTile = -1;
                                        MahjongCanvas.claimTile = null;
                                        canvas.busy = false;
                                        resetTable();
                                        game.scores[0] -= 800;
                                        canvas.shopLocked = false;
                                    } else if (shopItem == 3) {
                                        canvas.rightHandShown = true;
                                        canvas.leftHandShown = true;
                                        canvas.topHandShown = true;
                                        game.scores[0] -= 1500;
                                        canvas.shopLocked = false;
                                    } else if (shopItem == 4) {
                                        canvas.skillShown = true;
                                        game.scores[0] -= 800;
                                        canvas.shopLocked = false;
                                    }
                                }
                                // Shop state is cleared in every case, and all four scores are
                                // then saved under score0 to score3, whether or not an item was
                                // bought.
                                skillReady = false;
                                skillActive = false;
                                skillMode = false;
                                shopItem = 0;
                                swapIndex = 0;
                                MJGame.saveSetting("score0", new StringBuffer().append(game.scores[0]).toString(), false);
                                MJGame.saveSetting("score1", new StringBuffer().append(game.scores[1]).toString(), false);
                                MJGame.saveSetting("score2", new StringBuffer().append(game.scores[2]).toString(), false);
                                MJGame.saveSetting("score3", new StringBuffer().append(game.scores[3]).toString(), false);
                            } else if (canvas.gameFireState == 5 | canvas.key5State == 5) {
                                // Key state 5 on fire confirms the swap target for item 1, making
                                // it active so that state 4 can complete the purchase.
                                skillActive = true;
                                skillTargeting = false;
                            } else if (canvas.gameLeftState == 5 | canvas.key4State == 5) {
                                if (swapRow > 0) {
                                    swapRow--;
                                }
                            } else if (canvas.gameRightState == 5 | canvas.key6State == 5) {
                                if (swapRow < 2) {
                                    swapRow++;
                                }
                            } else if (canvas.gameFireState == 3 | canvas.key5State == 3 | canvas.leftSoftKey == 3) {
                                // shop item chosen: check the price against the player's score
                                if ((shopItem == 0 && game.scores[0] > 1000) | (shopItem == 1 && game.scores[0] > 1700)
                                        | (shopItem == 2 && game.scores[0] > 800) | (shopItem == 3 && game.scores[0] > 1500)
                                        | (shopItem == 4 && game.scores[0] > 800)) {
                                    // The test is strictly greater, so a score equal to the price
                                    // is refused; a score of 1000 cannot buy item 0. Item 1 first
                                    // asks for a target, while the other items become active at
                                    // once. noScoreFlag marks a refusal.
                                    if (!skillActive) {
                                        if (shopItem != 1) {
                                            skillActive = true;
                                        } else {
                                            skillTargeting = true;
                                        }
                                        skillReady = false;
                                    }
                                } else {
                                    canvas.noScoreFlag = true;
                                }
                            }
                        }
                        if (canvas.choiceMode == 0) {
                            // markedTile is cleared on each pass. Fire discards only when a tile
                            // is selected, and a discard resets idleTicks and unlocks the shop.
                            canvas.markedTile = -1;
                            if (canvas.gameLeftState == 1) {
                                moveSelection(4);
                            } else if (canvas.gameRightState == 1) {
                                moveSelection(6);
                            } else if (canvas.gameUpState == 1) {
                                moveSelection(2);
                            } else if (canvas.gameDownState == 1) {
                                moveSelection(8);
                            } else if (canvas.gameFireState == 1) {
                                if (canvas.selectedTile == null) {
                                    return;
                                }
                                canvas.hintShown = false;
                                canvas.tileHinted = false;
                                game.discardTile(canvas.selectedTile);
                                canvas.selectedTile = null;
                                canvas.gameFireState = 0;
                                idleTicks = 0;
                                canvas.shopLocked = false;
                            }
                        } else if (canvas.choiceMode == 1) {
                            // claim dialog
                            if (canvas.gameLeftState == 1) {
                                moveCursor(-1);
                            } else if (canvas.gameRightState == 1) {
                                moveCursor(1);
                            } else if (canvas.gameFireState == 1) {
                                canvas.resetActions();
                                // defaultChoice indexes the dialog entries: 0 win, 1 kong, 2 pong,
                                // 3 chow, 4 pass. It is read, then reset to 0, before the action
                                // runs.
                                int choice = canvas.defaultChoice;
                                canvas.defaultChoice = 0;
                                switch (choice) {
                                    case 0:
                                        game.claimWin();
                                        break;
                                    case 1:
                                        // With one kong option, it is claimed at once as
                                        // claimKong(1). With more than one, choiceMode 3 opens
                                        // with the cursor on the first option.
                                        if (canvas.tileList.size() == 1) {
                                            canvas.tileList.removeAllElements();
                                            game.claimKong(1);
                                            if (canvas.selectedTile != null) {
                                                canvas.selectedTile.highlighted = false;
                                                canvas.selectedTile = null;
                                            }
                                            MahjongCanvas.claimTile = null;
                                            break;
                                        }
                                        canvas.choiceMode = 3;
                                        handMove(0);
                                        break;
                                    case 2:
                                        game.claimPong();
                                        MahjongCanvas.claimTile = null;
                                        break;
                                    case 3:
                                        // A single chow option is claimed directly. Otherwise
                                        // choiceMode 2 opens on whichever of chowChoices 0 or 1 is
                                        // set first and marks tiles 1 and 2 of that group.
                                        if (canvas.chowCount == 1) {
                                            game.claimChow(canvas.chowChoices[canvas.chowIndex]);
                                            MahjongCanvas.claimTile = null;
                                            break;
                                        }
                                        canvas.choiceMode = 2;
                                        if (canvas.chowChoices[0] != null) {
                                            canvas.defaultChoice = 0;
                                        } else {
                                            canvas.defaultChoice = 1;
                                        }
                                        canvas.chowChoices[canvas.defaultChoice][1].highlighted = true;
                                        canvas.chowChoices[canvas.defaultChoice][2].highlighted = true;
                                        break;
                                    case 4:
                                        canvas.choiceMode = 0;
                                        game.pass();
                                        break;
                                    default:
                                        break;
                                }
                                // After any dialog choice, a new tip is shown with a random
                                // tipIndex, and the shop is unlocked.
                                canvas.gameFireState = 0;
                                canvas.tipRequested = false;
                                canvas.tipVisible = true;
                                canvas.tipIndex = Math.abs(random.nextInt()) % 4;
                                canvas.shopLocked = false;
                            }
                        } else if (canvas.choiceMode == 2) {
                            // choosing which chow to take
                            if (canvas.gameLeftState == 1) {
                                moveGroupCursor(-1);
                            } else if (canvas.gameRightState == 1) {
                                moveGroupCursor(1);
                            } else if (canvas.gameFireState == 1) {
                                // Confirming a chow claims the group under the cursor, then resets
                                // chowIndex and defaultChoice to 0.
                                canvas.choiceMode = 0;
                                canvas.chowIndex = 0;
                                game.claimChow(canvas.chowChoices[canvas.defaultChoice]);
                                MahjongCanvas.claimTile = null;
                                canvas.defaultChoice = 0;
                                canvas.gameFireState = 0;
                                canvas.tipRequested = false;
                                canvas.tipVisible = true;
                                canvas.tipIndex = Math.abs(random.nextInt()) % 4;
                                canvas.shopLocked = false;
                            }
                        } else if (canvas.choiceMode == 3) {
                            // choosing which kong to declare
                            if (canvas.gameLeftState == 1) {
                                handMove(-1);
                            } else if (canvas.gameRightState == 1) {
                                handMove(1);
                            } else if (canvas.gameFireState == 1) {
                                canvas.choiceMode = 0;
                                canvas.tileList.removeAllElements();
                                // claimKong receives the cursor position plus 1, so the second
                                // option gives 2.
                                game.claimKong(canvas.defaultChoice + 1);
                                MahjongCanvas.claimTile = null;
                                canvas.defaultChoice = 0;
                                canvas.gameFireState = 0;
                                canvas.tipRequested = false;
                                canvas.tipVisible = true;
                                canvas.tipIndex = Math.abs(random.nextInt()) % 4;
                                canvas.shopLocked = false;
                            }
                        }
                    }
                }
            } else if (canvas.keyCode == 1) {
                canvas.advanceSplash();
            }
            // With autoAdvance set, the splash also advances once per pass, in addition to any
            // advance made above.
            if (!canvas.autoAdvance) {
                return;
            }
            canvas.advanceSplash();
        } catch (Exception e1) {
        }
    }

    // Moves the claim dialog cursor to the next enabled action
    private void moveCursor(int step) {
        // Wraps over entries 0 to 4 and stops on the first enabled one. From 0 stepping +1 with
        // only 0 and 4 enabled, the cursor lands on 4. At least one entry of actionEnabled must be
        // true, or the loop never ends.
        do {
            canvas.defaultChoice += step;
            if (canvas.defaultChoice >= 5) {
                canvas.defaultChoice = 0;
            }
            if (canvas.defaultChoice < 0) {
                canvas.defaultChoice = 4;
            }
        } while (!canvas.actionEnabled[canvas.defaultChoice]);
    }

    // Moves the tile selection in the player's hand (4 left, 6 right, 2 up, 8 down)
    private void moveSelection(int direction) {
        // meldWidth counts seat 1's melds as three tiles each, so two melds give 6. Below 7 the
        // hand is walked as two rows whose break depends on meldWidth; at 7 or more, left and
        // right just wrap over the whole list.
        int meldWidth = TableState.seatMelds[0].size() * 3;
        Vector tiles = game.table.handTiles;
        int size = tiles.size();
        int index = tiles.indexOf(canvas.selectedTile);
        if (meldWidth < 7) {
            // First row, indexes below 6 - meldWidth: left from 0 wraps to index 6 - meldWidth,
            // right moves one on, and down adds 6 when that index exists.
            if (index + meldWidth < 6) {
                if (direction == 4) {
                    index = index == 0 ? 6 - meldWidth : index - 1;
                } else if (direction == 6) {
                    index = index == 6 - meldWidth ? 0 : index + 1;
                } else if (direction == 8 && index + 6 < size) {
                    index += 6;
                }
            } else if (index + meldWidth >= 6) {
                if (direction == 4) {
                    if (index + meldWidth == 6) {
                        index = 13 - meldWidth;
                    } else if (index + meldWidth != 7) {
                        index = index == 7 - meldWidth ? size - 1 : index - 1;
                    } else {
                        index = 6 - meldWidth;
                    }
                } else if (direction == 6) {
                    if (index + meldWidth == 12) {
                        index = 13 - meldWidth;
                    } else if (index + meldWidth != 13) {
                        index = index == size - 1 ? 7 - meldWidth : index + 1;
                    } else {
                        index = 6 - meldWidth;
                    }
                } else if (direction == 2) {
                    if (index - 8 >= 0) {
                        index -= 8;
                    } else if (meldWidth < 8 && index - 8 < 0) {
                        index = 0;
                    }
                }
            }
        } else if (meldWidth >= 7) {
            if (direction == 4) {
                index = index == 0 ? size - 1 : index - 1;
            } else if (direction == 6) {
                index = index == size - 1 ? 0 : index + 1;
            }
        }
        // The old tile loses its highlight before the new one gains it, so selectedTile must
        // already be set.
        canvas.selectedTile.highlighted = false;
        canvas.selectedTile = (Tile) tiles.elementAt(index);
        canvas.selectedTile.highlighted = true;
    }

    // Swaps the selected hand tile with a tile from an opponent's hand
    public final void swapTile(Tile tile, int index) {
        // The selected tile is replaced by position in both the table's hand and hands[0], then
        // placed into hands[swapRow + 1] at index. Both seat 1 lists are re-sorted and, if the new
        // hand wins, the win is declared at once as self-drawn.
        game.table.handTiles.setElementAt(tile, game.table.handTiles.indexOf(canvas.selectedTile));
        hands[0].setElementAt(tile, hands[0].indexOf(canvas.selectedTile));
        hands[swapRow + 1].setElementAt(canvas.selectedTile, index);
        canvas.selectedTile = tile;
        canvas.selectedTile.highlighted = true;
        Sorter.sort(game.table.handTiles);
        Sorter.sort(hands[0]);
        if (game.table.canWin(null)) {
            game.table.selfDrawnWin = true;
            game.declareWin(0);
        }
    }

    private void handMove(int step) {
        // Moves the kong choice cursor by step, wrapping over tileList; back from 0 with three
        // options gives 2. A step of 0 only checks the range.
        canvas.defaultChoice += step;
        if (canvas.defaultChoice >= canvas.tileList.size()) {
            canvas.defaultChoice = 0;
        }
        if (canvas.defaultChoice < 0) {
            canvas.defaultChoice = canvas.tileList.size() - 1;
        }
    }

    // Moves between the available chow options
    private void moveGroupCursor(int step) {
        canvas.chowChoices[canvas.defaultChoice][1].highlighted = false;
        canvas.chowChoices[canvas.defaultChoice][2].highlighted = false;
        // Cycles over the non-null entries among chowChoices 0 to 2. The current group's tiles 1
        // and 2 are unmarked before the new group's are marked.
        if (step == -1) {
            // Example: with choices 0 and 2 set, +1 from 0 finds 1 empty and goes to 2, and +1
            // from 2 returns to 0.
            if (canvas.defaultChoice == 0) {
                if (canvas.chowChoices[2] != null) {
                    canvas.defaultChoice = 2;
                } else {
                    canvas.defaultChoice = 1;
                }
            } else if (canvas.defaultChoice == 1) {
                if (canvas.chowChoices[0] != null) {
                    canvas.defaultChoice = 0;
                } else {
                    canvas.defaultChoice = 2;
                }
            } else if (canvas.defaultChoice == 2) {
                if (canvas.chowChoices[1] == null) {
                    canvas.defaultChoice = 0;
                } else {
                    canvas.defaultChoice = 1;
                }
            }
        } else if (step == 1) {
            if (canvas.defaultChoice == 0) {
                if (canvas.chowChoices[1] == null) {
                    canvas.defaultChoice = 2;
                } else {
                    canvas.defaultChoice = 1;
                }
            } else if (canvas.defaultChoice == 1) {
                if (canvas.chowChoices[2] != null) {
                    canvas.defaultChoice = 2;
                } else {
                    canvas.defaultChoice = 0;
                }
            } else if (canvas.defaultChoice == 2) {
                if (canvas.chowChoices[0] != null) {
                    canvas.defaultChoice = 0;
                } else {
                    canvas.defaultChoice = 1;
                }
            }
        }
        canvas.chowChoices[canvas.defaultChoice][1].highlighted = true;
        canvas.chowChoices[canvas.defaultChoice][2].highlighted = true;
    }

    /**
     * Releases all round state and sets screen 44 with drawEnabled, so run() rebuilds the table
     * through its load steps. Callers set drawStep to 0.
     */
    private void resetTable() {
        for (int i = 0; i < 4; i++) {
            if (players[i] != null) {
                players[i].reset();
            }
        }
        wall.removeAllElements();
        wall = null;
        hands = null;
        melds = null;
        actionFlags = null;
        actionCandidates = null;
        eventQueue = null;
        // A fresh TableState replaces seat 1's table, and the deltas are zeroed so the next result
        // starts from 0.
        game.table = new TableState();
        for (int i = 0; i < 4; i++) {
            game.deltas[i] = 0;
        }
        canvas.drawEnabled = true;
        canvas.screenMode = 44;
        // Asks the VM to collect the round objects released above before the table is rebuilt.
        System.gc();
    }

    /**
     * Returns the thread's game link, which is null after dispose.
     */
    static MJGame getGame(GameThread thread) {
        return thread.game;
    }
}
