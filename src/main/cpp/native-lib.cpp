// native-lib: the rules of Halma and the computer player, called through HalmaLib's JNI methods.
//
// Cells are numbered row by row from the top-left, y * cells_per_side + x. Each player starts in a
// staircase camp in one corner and must fill the camp in the opposite corner, its home. The
// game word layouts (Halma.GameDetails and Halma.MoveDetails) are described in Halma.java.
#include <jni.h>

#include <algorithm>
#include <atomic>
#include <chrono>
#include <cstdint>
#include <cstdlib>
#include <cstring>
#include <mutex>
#include <random>
#include <vector>

namespace {

const int MaxPlayers = 4;
const int MaxCells = 256;
const int MaxPieces = 19;
const int MaxDetails = 64;
const int DetailsPlayers = 4;      // first player entry in GameDetails
const int MoveList = 5;            // start cell in MoveDetails, landing cells follow
const int StartedBit = 0x80;

// Errors that GetError reports
const int ErrorNoPendingMove = 1;
const int ErrorUndoMismatch = 2;

const int CellsPerSide[3] = {16, 8, 12};     // indexed by the board value

// Row widths of a camp from its corner, indexed by board value, then two (0) or four (1) players.
const std::vector<int> CampRows[3][2] = {
        {{5, 5, 4, 3, 2}, {4, 4, 3, 2}},
        {{4, 3, 2, 1},    {3, 2, 1}},
        {{5, 4, 3, 2, 1}, {4, 3, 2, 1}},
};

const int Directions[8][2] = {{-1, -1}, {0, -1}, {1, -1}, {-1, 0}, {1, 0}, {-1, 1}, {0, 1}, {1, 1}};

struct Move {
    int from;
    int to;
    int gain;       // fall of the mover's cost
};

// A position and what the rules need to know of the board.
struct Board {
    int n = 8;                          // cells per side
    int players = 2;
    int8_t cell[MaxCells];              // player on the cell, or -1
    int8_t home_of[MaxCells];           // player whose home camp holds the cell, or -1
    int cost[MaxPlayers][MaxCells];     // how far a cell is from the player's home corner

    bool Inside(int x, int y) const { return x >= 0 && y >= 0 && x < n && y < n; }

    // Every cell that a chain of jumps over single pieces reaches from a cell, with the cell it
    // was reached from (-1 where none reaches), breadth first so that each path is a shortest one.
    void Jumps(int from, int parent[MaxCells]) const {
        int queue[MaxCells];
        std::fill(parent, parent + MaxCells, -1);
        int head = 0, tail = 0;
        queue[tail++] = from;
        parent[from] = from;
        while (head < tail) {
            int c = queue[head++];
            int cx = c % n, cy = c / n;
            for (auto& d : Directions) {
                int x = cx + 2 * d[0], y = cy + 2 * d[1];
                if (!Inside(x, y)) continue;
                int over = (cy + d[1]) * n + cx + d[0], next = y * n + x;
                if (over == from || cell[over] < 0 || cell[next] >= 0 || parent[next] >= 0) continue;
                parent[next] = c;
                queue[tail++] = next;
            }
        }
    }

    // Every move of the player: one step to a neighbour, or a chain of jumps. A piece in its home
    // camp stays there.
    void Moves(int player, std::vector<Move>& out) const {
        out.clear();
        int parent[MaxCells];
        for (int from = 0; from < n * n; from++) {
            if (cell[from] != player) continue;
            bool locked_home = home_of[from] == player;
            auto add = [&](int to) {
                if (locked_home && home_of[to] != player) return;
                out.push_back({from, to, cost[player][from] - cost[player][to]});
            };
            int fx = from % n, fy = from / n;
            for (auto& d : Directions) {
                int x = fx + d[0], y = fy + d[1];
                if (Inside(x, y) && cell[y * n + x] < 0) add(y * n + x);
            }
            // a jump lands two cells away in x or y, so never on a neighbour
            Jumps(from, parent);
            for (int to = 0; to < n * n; to++)
                if (parent[to] >= 0 && to != from) add(to);
        }
    }

    // The shortest path from one cell to another, start included; empty when it is no move.
    std::vector<int> Path(int from, int to) const {
        std::vector<int> path;
        int player = cell[from];
        if (player < 0 || to < 0 || to >= n * n || cell[to] >= 0 || from == to) return path;
        if (home_of[from] == player && home_of[to] != player) return path;
        int fx = from % n, fy = from / n, tx = to % n, ty = to / n;
        if (std::abs(fx - tx) <= 1 && std::abs(fy - ty) <= 1) return {from, to};
        int parent[MaxCells];
        Jumps(from, parent);
        if (parent[to] < 0) return path;
        for (int c = to; c != from; c = parent[c]) path.push_back(c);
        path.push_back(from);
        std::reverse(path.begin(), path.end());
        return path;
    }

    bool IsHome(int player) const {
        for (int c = 0; c < n * n; c++)
            if (cell[c] == player && home_of[c] != player) return false;
        return true;
    }
};

struct Game {
    Board board;
    int type_word = 0;
    int levels = 0;
    int auto_flags = 0;
    bool team = false;
    int pieces = 0;
    int to_move = 0;
    int move_number[MaxPlayers] = {};
    int16_t time_word[MaxPlayers] = {};
    uint8_t piece[MaxPlayers][MaxPieces] = {};     // each player's cells, in the order of its entry
    std::vector<int> pending;                     // the move waiting for PerformMove
    int pending_player = -1;
    int error = 0;
    std::mt19937 random;

    bool Started() const {
        for (int p = 0; p < board.players; p++)
            if (move_number[p] > 0) return true;
        return false;
    }

    void MovePiece(int player, int from, int to) {
        board.cell[from] = -1;
        board.cell[to] = (int8_t) player;
        for (int i = 0; i < pieces; i++)
            if (piece[player][i] == from) piece[player][i] = (uint8_t) to;
    }
};

Game game;
std::mutex game_lock;
std::atomic<bool> clean_stop(false), dirty_stop(false);

// The corner cell of corner 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left.
int CornerCell(int n, int corner, int along, int away) {
    int x = (corner == 0 || corner == 3) ? along : n - 1 - along;
    int y = (corner < 2) ? away : n - 1 - away;
    return y * n + x;
}

int StartCorner(int players, int player) { return players == 2 ? player * 2 : player; }

// Sets up the board geometry for a game type and board value; false for an unknown one.
bool SetUp(Game& g, int type_word) {
    int type = type_word & 0x07, board_value = (type_word >> 3) & 0x03;
    if ((type != 1 && type != 3 && type != 4) || board_value > 2) return false;
    Board& b = g.board;
    b.n = CellsPerSide[board_value];
    b.players = type == 1 ? 2 : 4;
    g.team = type == 4;
    g.type_word = type_word & 0x1f;
    const std::vector<int>& rows = CampRows[board_value][b.players == 2 ? 0 : 1];
    g.pieces = 0;
    for (int w : rows) g.pieces += w;
    std::memset(b.cell, -1, sizeof(b.cell));
    std::memset(b.home_of, -1, sizeof(b.home_of));
    for (int p = 0; p < b.players; p++) {
        int start = StartCorner(b.players, p), home = (start + 2) % 4;
        int i = 0;
        for (int away = 0; away < (int) rows.size(); away++)
            for (int along = 0; along < rows[away]; along++) {
                g.piece[p][i++] = (uint8_t) CornerCell(b.n, start, along, away);
                b.home_of[CornerCell(b.n, home, along, away)] = (int8_t) p;
            }
        // The camp is the set of cells of least cost, so filling it is the goal of the search.
        for (int y = 0; y < b.n; y++)
            for (int x = 0; x < b.n; x++) {
                int corner = CornerCell(b.n, home, 0, 0);
                int dx = std::abs(x - corner % b.n), dy = std::abs(y - corner / b.n);
                b.cost[p][y * b.n + x] = 8 * (dx + dy) * (dx + dy) + std::abs(dx - dy);
            }
    }
    return true;
}

int Next(const Game& g, int player) {
    for (int i = 1; i <= g.board.players; i++) {
        int next = (player + i) % g.board.players;
        if (!g.board.IsHome(next)) return next;
    }
    return player;
}

// Writes a move into MoveDetails: player, type (0 step, 1 jump), home flag, last index, path.
void WriteMove(JNIEnv* env, jshortArray details, const Game& g, int player,
               const std::vector<int>& path) {
    Board after = g.board;
    after.cell[path.front()] = -1;
    after.cell[path.back()] = (int8_t) player;
    jshort words[MaxDetails];
    int last = MoveList + (int) path.size() - 1;
    words[0] = (jshort) player;
    words[1] = (jshort) (path.size() > 2 || std::abs(path[0] % g.board.n - path[1] % g.board.n) > 1 ||
                         std::abs(path[0] / g.board.n - path[1] / g.board.n) > 1);
    words[2] = (jshort) after.IsHome(player);
    words[3] = (jshort) last;
    for (size_t i = 0; i < path.size(); i++) words[4 + i] = (jshort) path[i];
    env->SetShortArrayRegion(details, 1, last, words);
}

// The computer's choice for the player at a level (0 novice .. 3 master); false when stopped or
// when the player has no move.
bool Search(Game& g, int player, int level, Move& chosen) {
    using Clock = std::chrono::steady_clock;
    Clock::time_point end = Clock::now() + std::chrono::milliseconds(900);
    Board& b = g.board;
    std::vector<Move> moves, replies, answers;
    b.Moves(player, moves);
    if (moves.empty()) return false;
    // a random order breaks ties at random
    std::shuffle(moves.begin(), moves.end(), g.random);
    std::stable_sort(moves.begin(), moves.end(), [](const Move& a, const Move& c) { return a.gain > c.gain; });
    // a player that can gain nothing in one move looks one move further, as the expert does
    if (level <= 1 && moves[0].gain <= 0) level = 2;
    if (level <= 1) {
        size_t choices = 1;
        if (level == 0) {
            // novice: any of the five best forward moves
            while (choices < moves.size() && choices < 5 && moves[choices].gain > 0)
                choices++;
        }
        chosen = moves[g.random() % choices];
        return true;
    }
    auto best_gain = [&](int who, std::vector<Move>& list) {
        b.Moves(who, list);
        int best = -1 << 30;
        for (const Move& m : list) best = std::max(best, m.gain);
        return list.empty() ? 0 : best;
    };
    auto play = [&](const Move& m) { b.cell[m.to] = b.cell[m.from]; b.cell[m.from] = -1; };
    auto undo = [&](const Move& m) { b.cell[m.from] = b.cell[m.to]; b.cell[m.to] = -1; };
    // expert looks two of its own moves ahead; master three, widening its view while time lasts
    size_t width = level == 2 ? 0 : 3;
    bool done = false;
    chosen = moves[0];
    while (!done) {
        long best = -1L << 40;
        Move pick = moves[0];
        size_t widest = 0;
        for (const Move& m : moves) {
            if (dirty_stop) return false;
            if (width > 0 && (clean_stop || Clock::now() > end)) return true;
            play(m);
            long value;
            // later gains count a little less, so that a plan is not put off
            if (width == 0) {
                value = 9L * best_gain(player, replies);
            } else {
                b.Moves(player, replies);
                std::stable_sort(replies.begin(), replies.end(),
                                 [](const Move& a, const Move& c) { return a.gain > c.gain; });
                widest = std::max(widest, replies.size());
                value = replies.empty() ? 0 : 9L * replies[0].gain;
                for (size_t i = 0; i < replies.size() && i < width; i++) {
                    play(replies[i]);
                    value = std::max(value, 9L * replies[i].gain + 8L * best_gain(player, answers));
                    undo(replies[i]);
                }
            }
            undo(m);
            value += 10L * m.gain;
            if (value > best) {
                best = value;
                pick = m;
            }
        }
        chosen = pick;
        done = width == 0 || width >= widest;
        width *= 2;
    }
    return true;
}

void Place(Game& g) {
    std::memset(g.board.cell, -1, sizeof(g.board.cell));
    for (int p = 0; p < g.board.players; p++)
        for (int i = 0; i < g.pieces; i++) g.board.cell[g.piece[p][i]] = (int8_t) p;
}

} // namespace

extern "C" {

JNIEXPORT jint JNICALL
Java_net_peltanex_jblapps_halma_HalmaLib_Initialise(JNIEnv* env, jobject, jshortArray details,
                                                   jint seed, jboolean end_turn) {
    jshort words[MaxDetails];
    env->GetShortArrayRegion(details, 0, MaxDetails, words);
    std::lock_guard<std::mutex> hold(game_lock);
    Game g;
    if (!SetUp(g, words[0])) return -1;
    g.levels = words[1] & 0xff;
    g.auto_flags = words[3] & 0x0f;
    g.to_move = words[2];
    g.random.seed((uint32_t) seed);
    if (g.to_move < 0 || g.to_move >= g.board.players) return -1;
    int index = DetailsPlayers;
    if (words[0] & StartedBit) {
        // a saved game: the move numbers and cells of every player
        for (int p = 0; p < g.board.players; p++) {
            if (((words[index] >> 11) & 0x1f) != g.pieces) return -1;
            g.move_number[p] = words[index++] & 0x7ff;
            g.time_word[p] = words[index++];
            for (int i = 0; i < g.pieces; i++) {
                int c = words[index++];
                if (c < 0 || c >= g.board.n * g.board.n) return -1;
                g.piece[p][i] = (uint8_t) c;
            }
        }
        Place(g);
        int placed = 0;
        for (int c = 0; c < g.board.n * g.board.n; c++) placed += g.board.cell[c] >= 0;
        if (placed != g.pieces * g.board.players) return -1;
    } else {
        // a new game: every player in its start camp
        Place(g);
        for (int p = 0; p < g.board.players; p++) {
            words[index++] = (jshort) (g.pieces << 11);
            words[index++] = 0;
            for (int i = 0; i < g.pieces; i++) words[index++] = g.piece[p][i];
        }
        env->SetShortArrayRegion(details, DetailsPlayers, index - DetailsPlayers, words + DetailsPlayers);
    }
    if (end_turn) g.to_move = Next(g, g.to_move);
    game = g;
    return g.board.n;
}

JNIEXPORT jint JNICALL
Java_net_peltanex_jblapps_halma_HalmaLib_GetCurrentGame(JNIEnv* env, jobject, jshortArray details) {
    std::lock_guard<std::mutex> hold(game_lock);
    jshort words[MaxDetails];
    int index = 0;
    words[index++] = (jshort) (game.type_word | (game.Started() ? StartedBit : 0));
    words[index++] = (jshort) game.levels;
    words[index++] = (jshort) game.to_move;
    words[index++] = (jshort) game.auto_flags;
    for (int p = 0; p < game.board.players; p++) {
        words[index++] = (jshort) ((game.pieces << 11) | (game.move_number[p] & 0x7ff));
        words[index++] = game.time_word[p];
        for (int i = 0; i < game.pieces; i++) words[index++] = game.piece[p][i];
    }
    env->SetShortArrayRegion(details, 0, index, words);
    return index;
}

JNIEXPORT jint JNICALL
Java_net_peltanex_jblapps_halma_HalmaLib_OccupiedBy(JNIEnv*, jobject, jint cell) {
    std::lock_guard<std::mutex> hold(game_lock);
    return (cell < 0 || cell >= game.board.n * game.board.n) ? -1 : game.board.cell[cell];
}

JNIEXPORT jint JNICALL
Java_net_peltanex_jblapps_halma_HalmaLib_HomeCell(JNIEnv*, jobject, jint cell) {
    std::lock_guard<std::mutex> hold(game_lock);
    return (cell < 0 || cell >= game.board.n * game.board.n) ? -1 : game.board.home_of[cell];
}

JNIEXPORT jboolean JNICALL
Java_net_peltanex_jblapps_halma_HalmaLib_IsPlayerHome(JNIEnv*, jobject, jint player) {
    std::lock_guard<std::mutex> hold(game_lock);
    return player >= 0 && player < game.board.players && game.board.IsHome(player);
}

JNIEXPORT jint JNICALL
Java_net_peltanex_jblapps_halma_HalmaLib_SetFirstPlayer(JNIEnv*, jobject, jboolean, jint player) {
    std::lock_guard<std::mutex> hold(game_lock);
    if (player >= 0 && player < game.board.players) game.to_move = player;
    return game.to_move;
}

JNIEXPORT jint JNICALL
Java_net_peltanex_jblapps_halma_HalmaLib_SetNextPlayer(JNIEnv*, jobject) {
    std::lock_guard<std::mutex> hold(game_lock);
    game.to_move = Next(game, game.to_move);
    return game.to_move;
}

JNIEXPORT jboolean JNICALL
Java_net_peltanex_jblapps_halma_HalmaLib_ManualMove(JNIEnv* env, jobject, jint from, jint to,
                                                   jshortArray details) {
    std::lock_guard<std::mutex> hold(game_lock);
    int cells = game.board.n * game.board.n;
    if (from < 0 || from >= cells || game.board.cell[from] != game.to_move) return false;
    std::vector<int> path = game.board.Path(from, to);
    if (path.empty()) return false;
    WriteMove(env, details, game, game.to_move, path);
    game.pending = path;
    game.pending_player = game.to_move;
    return true;
}

JNIEXPORT jboolean JNICALL
Java_net_peltanex_jblapps_halma_HalmaLib_AutoMove(JNIEnv* env, jobject, jshortArray details) {
    clean_stop = false;
    dirty_stop = false;
    Game copy;
    {
        std::lock_guard<std::mutex> hold(game_lock);
        copy = game;
    }
    int player = copy.to_move;
    Move chosen{};
    if (!Search(copy, player, (copy.levels >> (2 * player)) & 0x03, chosen) || dirty_stop) return false;
    std::lock_guard<std::mutex> hold(game_lock);
    game.random = copy.random;
    std::vector<int> path = game.board.Path(chosen.from, chosen.to);
    if (path.empty() || game.to_move != player) return false;
    WriteMove(env, details, game, player, path);
    game.pending = path;
    game.pending_player = player;
    return true;
}

JNIEXPORT void JNICALL
Java_net_peltanex_jblapps_halma_HalmaLib_PerformMove(JNIEnv*, jobject) {
    std::lock_guard<std::mutex> hold(game_lock);
    if (game.pending.empty()) {
        game.error = ErrorNoPendingMove;
        return;
    }
    game.MovePiece(game.pending_player, game.pending.front(), game.pending.back());
    game.move_number[game.pending_player]++;
    game.pending.clear();
}

JNIEXPORT void JNICALL
Java_net_peltanex_jblapps_halma_HalmaLib_UndoMove(JNIEnv*, jobject, jint player, jint at, jint back) {
    std::lock_guard<std::mutex> hold(game_lock);
    int cells = game.board.n * game.board.n;
    if (player < 0 || player >= game.board.players || at < 0 || at >= cells || back < 0 ||
        back >= cells || game.board.cell[at] != player || game.board.cell[back] >= 0) {
        game.error = ErrorUndoMismatch;
        return;
    }
    game.MovePiece(player, at, back);
    if (game.move_number[player] > 0) game.move_number[player]--;
    game.to_move = player;
    game.pending.clear();
}

JNIEXPORT jint JNICALL
Java_net_peltanex_jblapps_halma_HalmaLib_GetError(JNIEnv*, jobject) {
    std::lock_guard<std::mutex> hold(game_lock);
    return game.error;
}

JNIEXPORT void JNICALL
Java_net_peltanex_jblapps_halma_HalmaLib_CleanStop(JNIEnv*, jobject) {
    clean_stop = true;
}

JNIEXPORT void JNICALL
Java_net_peltanex_jblapps_halma_HalmaLib_DirtyStop(JNIEnv*, jobject) {
    dirty_stop = true;
}

} // extern "C"
