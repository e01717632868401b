# Stand-in for CHEVIE, the GAP 3 package that LINS takes ComplexReflectionGroup
# and ReflectionLength from; no registry serves it. It carries only the
# imprimitive groups G(m,p,n), as permutation groups on the vectors z^k*e_i
# (z = E(m)), the point (i-1)*m+k+1 standing for z^k*e_i.

# The permutation of the points for the monomial map e_i -> z^a[i]*e_j[i].
chevieMonomial := function(m, j, a)
	return PermList(Concatenation(List([1..Length(j)],
		i -> List([0..m-1], k -> (j[i]-1)*m + (k+a[i]) mod m + 1))));
end;

ComplexReflectionGroup := function(arg)
	local m, p, n, gens, i, j, a, G;
	if Length(arg) <> 3 then
		Error("this stand-in of CHEVIE carries only the groups G(m,p,n)");
	fi;
	m := arg[1]; p := arg[2]; n := arg[3];
	gens := [];
	if p < m then
		a := List([1..n], i -> 0); a[1] := p;
		Add(gens, chevieMonomial(m, [1..n], a));
	fi;
	if p > 1 then
		# e1 -> z^-1*e2, e2 -> z*e1
		a := List([1..n], i -> 0); a[1] := -1; a[2] := 1;
		Add(gens, chevieMonomial(m, Concatenation([2,1], [3..n]), a));
	fi;
	for i in [1..n-1] do
		j := [1..n]; j[i] := i+1; j[i+1] := i;
		Add(gens, chevieMonomial(m, j, List([1..n], k -> 0)));
	od;
	G := GroupWithGenerators(gens, ());
	SetName(G, Concatenation("G", String(m), ",", String(p), ",", String(n)));
	G!.chevieDegree := [m, n];
	return G;
end;

# The codimension of the fixed space of w: n less the number of cycles of
# the coordinates whose factors multiply to 1.
ReflectionLength := function(W, w)
	local m, n, seen, fixed, i, j, e, img;
	m := W!.chevieDegree[1]; n := W!.chevieDegree[2];
	seen := []; fixed := 0;
	for i in [1..n] do
		if not i in seen then
			j := i; e := 0;
			repeat
				AddSet(seen, j);
				img := ((j-1)*m + 1)^w - 1;
				e := e + img mod m;
				j := QuoInt(img, m) + 1;
			until j = i;
			if e mod m = 0 then
				fixed := fixed + 1;
			fi;
		fi;
	od;
	return n - fixed;
end;
