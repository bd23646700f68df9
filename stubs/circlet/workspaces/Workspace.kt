// Stand-in for the client's connection to its server; nothing reads it.
package circlet.workspaces

class Workspace
